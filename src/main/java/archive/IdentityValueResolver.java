package archive;

/**
 * Returns the incoming value unchanged.
 */
public final class IdentityValueResolver implements ConfigValueParser
{
  public Object parse( final String k, final String v )
  {
    // k is ignored.
    return (Object)v;
  }
}
