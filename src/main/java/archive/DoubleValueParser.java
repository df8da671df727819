/*
 * Adapts DoubleParser.parseDouble to ValueParser so that Range.parse can read each end of a range.
 */
package archive;

/**
 * Helper class for {@link DoubleParser}.
 */
final class DoubleValueParser implements ValueParser
{
	DoubleValueParser( DoubleParser outer )
	{
		super();
	}

	@Override
	public final Comparable parse( String str )
	{
		return DoubleParser.parseDouble( str );
	}
}
