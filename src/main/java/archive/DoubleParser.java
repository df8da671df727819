package archive;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * type handler for "double".
 * Takes care of parsing a double from a string.
 */
public final class DoubleParser extends ValueType
{
	// ----------------------------------------------------------
	/**
	 * The min & max allowable values.  If either of these are
	 * provided, then they define the range of allowable numeric
	 * values for this component type.
	 * The default is to allow (-infinity,infinity).
	 */
	private double minimum;
	private double maximum;
	private ValueType elementType = null;

	// ----------------------------------------------------------
	// Constructed at class load; the instances are not kept.
	static
	{
		new DoubleParser();
		// Non-negative range [0, infinity].
		new DoubleParser( 0.0, Double.POSITIVE_INFINITY );
	}

	// ----------------------------------------------------------
	/**
	 * Creates a new DoubleParser.  The default constructor does not
	 * impose a range on the numeric values it will allow.
	 */
	public DoubleParser()
	{
		minimum = Double.NEGATIVE_INFINITY;
		maximum = Double.POSITIVE_INFINITY;
	}

	// ----------------------------------------------------------
	/**
	 * Creates a new DoubleParser with the specified values
	 * for the min & max allowable values.  The min & max values
	 * are used to restrict the allowable numeric values for this
	 * component type.
	 * @param min the smallest numeric value that will be
	 *        accepted
	 * @param max the largest numeric value that will be accepted
	 */
	private DoubleParser( double min, double max )
	{
		minimum = min;
		maximum = max;
	}

	@Override
	public final boolean isSameType( ValueType h )
	{
		if ( !super.isSameType( h ) )
			return false;

		final DoubleParser t = (DoubleParser) h;

		// Compared with !=, so a NaN bound never matches, while 0.0 and -0.0 do match.
		if ( minimum != t.minimum )
			return false;
		if ( maximum != t.maximum )
			return false;
		// A null element type matches only another null; otherwise isSameType decides.
		if ( elementType == null ? t.elementType != null : !elementType.isSameType( t.elementType ) )
			return false;

		return true;
	}

	// ----------------------------------------------------------
	@Override
	public final int getTypeId()
	{
		return 8;
	}

	// ----------------------------------------------------------
	@Override
	public final String getTypeName()
	{
		return "double";
	}

	// ----------------------------------------------------------------------
	@Override
	public final boolean isValid( String val )
	{
		if ( val == null )
			return false;

		final double x;
		try
		{
			x = parseDouble( val );
		}
		catch ( Throwable e )
		{
			return false;
		}
		// Written as a negated or-test, so NaN is accepted because it compares false against both
		// bounds. Infinity passes only when the matching bound is itself infinite.
		return !( x < minimum || x > maximum );
	}

	// ----------------------------------------------------------------------
	@Override
	public final Object parse( Object val )
	{
		// A Double is returned unchanged, with no range check.
		if ( val instanceof Double )
			return val;
		final String sval = val.toString();
		// Range text goes to Range.parse, with a DoubleValueParser parsing each end. Any other text
		// must be a single number.
		if ( Range.isRange( sval ) )
			return Range.parse( sval, new DoubleValueParser(this) );
		// parseDouble throws on bad text. The result is not checked against minimum or maximum.
		return new Double( parseDouble( sval ) );
	}

	// ----------------------------------------------------------
	@Override
	public final String describe()
	{
		return "A double-precision 64-bit IEEE 754 floating point " +
			"number in the range [" + String.valueOf(minimum) + "," + String.valueOf(maximum) + "]";
	}

	// ----------------------------------------------------------
	@Override
	public final String format2( Object o )
	{
		if ( o instanceof String )
			return (String)o;
		if ( o instanceof Range )
			return o.toString();
		final Double val = (Double) o;
		final double dval = val.doubleValue();
		// Infinities are written as the same words parseDouble accepts, so format2 output for them
		// parses back to the same value.
		if ( dval == Double.NEGATIVE_INFINITY )
			return "-infinity";
		else
		if ( dval == Double.POSITIVE_INFINITY )
			return "infinity";
		// The pattern never uses exponent notation and has no grouping, e.g. 1.5E10 formats as
		// 15000000000. The decimal separator is always '.', whatever the default locale.
		return formatter.format( dval );
	}

	// ----------------------------------------------------------
	/**
	 * Formats values in plain decimal notation.
	 */
	private static DecimalFormat formatter = new DecimalFormat(
		"0.##################################################################",
		DecimalFormatSymbols.getInstance( Locale.ROOT ) );

	// ----------------------------------------------------------
	/**
	 * Parses a double from a string, accepting "infinity" and
	 * "-infinity" (ignoring case and surrounding whitespace).
	 *
	 * @param s the text to parse
	 * @return the parsed value
	 */
	public static double parseDouble( String s )
	{
		try
		{
			if ( s == null )
			{
				throw new Exception(
					"Null value cannot be converted " +
					"to a floating point number." );
			}
			// Trimmed first so text like " Infinity " matches the word checks below.
			s = s.trim();
			if ( s.equalsIgnoreCase( "-infinity" ) )
				return Double.NEGATIVE_INFINITY;
			if ( s.equalsIgnoreCase( "infinity" ) )
				return Double.POSITIVE_INFINITY;

			// Ensure it conforms to general Java floating point
			// representation

			try
			{
				// This also accepts Java forms such as "1e3", "0x1p3", "NaN" and a trailing d or
				// f.
				return Double.parseDouble( s );
			}
			catch ( Throwable e )
			{
			}

			// Any parse failure ends here, and the library's exception is dropped in favour of
			// this message.
			throw new Exception( "Cannot convert \"" + s +
				"\" to double precision floating point number" );

		}
		catch ( Throwable e )
		{
			// Rethrows the checked Exception unchanged, even though the signature declares none.
			throw sneakyThrow( e );
		}
	}

	// ----------------------------------------------------------
	@Override
	public final Class getValueClass()
	{
		return Double.TYPE;
	}

	// ----------------------------------------------------------
	/**
	 * Rethrows the given throwable without declaring it.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow( Throwable thrown ) throws T
	{
		// The cast to T is erased, so any Throwable is thrown as is. The return type only lets
		// callers write throw.
		throw (T) thrown;
	}
}
