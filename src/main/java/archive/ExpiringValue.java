package archive;

/**
 * Expiring reference.
 */
public final class ExpiringValue
{
  private Object self;
  
  private long timeoutMillis;
  private long lastAccess;
  
  /**
   * @param millis unused; the timeout is fixed at five minutes.
   */
  public ExpiringValue(long millis)
  {
    // Long.MIN_VALUE marks no access yet. self points at this object.
    this.lastAccess = Long.MIN_VALUE;
    this.self = this;
    this.timeoutMillis = 300000L;
  }
}
