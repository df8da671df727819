package archive;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * type handler for "float".
 * Takes care of parsing a float from a string.
 */
public final class FloatType extends ValueType
{
	// ----------------------------------------------------------
	/**
	 * The min & max allowable values.  If either of these are
	 * provided, then they define the range of allowable numeric
	 * values for this component type.
	 * The default is to allow (-infinity,infinity).
	 */
	private float minimum;
	private float maximum;

	// ----------------------------------------------------------
	// Constructed at class load; the instances are not kept.
	static
	{
		new FloatType();
		// Non-negative range [0, infinity].
		new FloatType( 0.0F, Float.POSITIVE_INFINITY );
	}

	// ----------------------------------------------------------
	/**
	 * Creates a new FloatType.  The default constructor does not
	 * impose a range on the numeric values it will allow.
	 */
	public FloatType()
	{
		minimum = Float.NEGATIVE_INFINITY;
		maximum = Float.POSITIVE_INFINITY;
	}

	// ----------------------------------------------------------
	/**
	 * Creates a new FloatType with the specified values
	 * for the min & max allowable values.  The min & max values
	 * are used to restrict the allowable numeric values for this
	 * component type.
	 * @param min the smallest numeric value that will be
	 *        accepted
	 * @param max the largest numeric value that will be accepted
	 */
	private FloatType( float min, float max )
	{
		minimum = min;
		maximum = max;
	}

	// ----------------------------------------------------------
	@Override
	public final boolean isSameType( ValueType h )
	{
		if ( !super.isSameType( h ) )
			return false;

		final FloatType t = (FloatType) h;

		// Compared with !=, so a NaN bound never matches, while 0.0F equals -0.0F.
		if ( minimum != t.minimum )
			return false;
		if ( maximum != t.maximum )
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
		return "float";
	}

	// ----------------------------------------------------------------------
	@Override
	public final boolean isValid( String val )
	{
		if ( val == null )
			return false;

		final float x;
		try
		{
			x = parseFloat( val );
		}
		catch ( Throwable e )
		{
			return false;
		}
		// Written as a negated or-test, so NaN passes both bound checks. Infinity passes only when
		// the matching bound is itself infinite.
		return !( x < minimum || x > maximum );
	}

	// ----------------------------------------------------------------------
	@Override
	public final Object parse( Object val )
	{
		// A Float is returned unchanged, with no range check.
		if ( val instanceof Float )
			return val;
		// Autoboxed to Float. The result is not checked against minimum or maximum.
		return parseFloat( val.toString() );
	}

	// ----------------------------------------------------------
	@Override
	public final String describe()
	{
		return "Single-precision 32-bit IEEE 754 floating point " +
			"number in the range [" + String.valueOf(minimum) + "," + String.valueOf(maximum) + "]";
	}

	// ----------------------------------------------------------
	@Override
	public final String format2( Object o )
	{
		if ( o instanceof String )
			return (String)o;
		final Float val = (Float) o;
		// Widened to double so the double infinity checks apply. The decimal text then shows the
		// widened value, e.g. 0.1f formats as 0.10000000149011612.
		final double dval = val.doubleValue();
		if ( dval == Double.NEGATIVE_INFINITY )
			return "-infinity";
		else
		if ( dval == Double.POSITIVE_INFINITY )
			return "infinity";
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
	 * Parses a float from a string, accepting "infinity" and
	 * "-infinity" (ignoring case and surrounding whitespace).
	 *
	 * @param s the text to parse
	 * @return the parsed value
	 */
	private static float parseFloat( String s )
	{
		try
		{
			if ( s == null )
			{
				throw new Exception(
					"Null value cannot be converted " +
					"to a floating point number." );
			}
			// Trimmed first so text like " -Infinity " matches the word checks.
			s = s.trim();
			if ( s.equalsIgnoreCase( "-infinity" ) )
				return Float.NEGATIVE_INFINITY;
			if ( s.equalsIgnoreCase( "infinity" ) )
				return Float.POSITIVE_INFINITY;

			// Ensure it conforms to general Java floating
			// point representation

			try
			{
				// Text beyond float range becomes infinity rather than failing, e.g. "1e39".
				// isValid then accepts it only if maximum is infinite.
				return Float.parseFloat( s );
			}
			catch ( Throwable e )
			{
			}

			// Any parse failure ends here, and the library's exception is dropped.
			throw new Exception( "Cannot convert \"" + s +
				"\" to floating point number" );

		}
		catch ( Throwable e )
		{
			// Rethrows the checked Exception without declaring it.
			throw sneakyThrow( e );
		}
	}

	// ----------------------------------------------------------
	@Override
	public final Class getValueClass()
	{
		return Float.class;
	}

	// ----------------------------------------------------------
	/**
	 * Rethrows the given throwable without declaring it.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow( Throwable thrown ) throws T
	{
		// The cast to T is erased, so any Throwable is thrown as is.
		throw (T) thrown;
	}
}
