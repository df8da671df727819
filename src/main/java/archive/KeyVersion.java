package archive;

/**
 * One part of a path or name template: version 1 reads the key as a path in the entry's XML ("name"
 * is the entry's title), version 3 evaluates it as an expression, any other version takes it as
 * it is.
 */
public final class KeyVersion
{
  public String key;

  public int version;

  @Override
  public String toString()
  {
    // Only the key is shown; the version is left out.
    return key;
  }
}
