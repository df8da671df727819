package archive;

/**
 * Helper class for {@link DoubleParser}.
 */
final class DoubleParser2 implements ValueParser
{
	DoubleParser2( DoubleParser outer )
	{
		super();
	}

	@Override
	public final Comparable parse( String str )
	{
		// Autoboxed to Double. Text that cannot be parsed throws, and there is no range check.
		return DoubleParser.parseDouble( str );
	}
}
