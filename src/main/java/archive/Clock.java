package archive;

/**
 * Mockable time source.
 */
public class Clock
{
  public Clock()
  {
  }
  
  /**
   * Current time millis.
   */
  public long now()
  {
    // Subclasses can override this to control time in tests.
    return System.currentTimeMillis();
  }
}
