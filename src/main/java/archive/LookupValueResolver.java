package archive;

/**
 * Parses the value as a boolean.
 */
public final class LookupValueResolver implements ConfigValueParser
{
  public Object parse( final String k, final String v )
  {
    // k is ignored; the value is parsed by BooleanType.
    return (Object)BooleanType.parseBoolean(v);
  }
}
