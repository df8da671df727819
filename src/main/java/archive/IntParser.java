package archive;

/**
 * type handler for "integer".
 * Takes care of parsing a integer from a string.
 * This type handler also supports base numbering systems.
 * i.e. base 2 = binary, base 8 = octal, base 16 = hex
 */
public final class IntParser extends ValueType
{
	// ----------------------------------------------------------
	/**
	 * The min & max allowable values.  If either of these are
	 * provided, then they define the range of allowable numeric
	 * values for this component type.
	 * The default is to allow (-infinity,infinity).
	 */
	private int minimum;
	private int maximum;
	private int radix;

	// ----------------------------------------------------------
	/**
	 * No negative numbers.  0 min value
	 */
	public static final IntParser NON_NEGATIVE;

	/**
	 * No negative or zero numbers.  +1 min value
	 */
	public static final IntParser POSITIVE;

	/**
	 * Any integer value.
	 */
	public static final IntParser INTEGER;

	static
	{
		INTEGER = new IntParser();
		NON_NEGATIVE = new IntParser( 0, Integer.MAX_VALUE );
		POSITIVE = new IntParser( 1, Integer.MAX_VALUE );
		// Negative-only range [MIN_VALUE, -1], whose lower end prints as -infinity.
		new IntParser( Integer.MIN_VALUE, -1 );
	}

	// ----------------------------------------------------------
	/**
	 * Creates a new IntParser.  The default constructor
	 * does not impose a range on the numeric values it will allow.
	 */
	public IntParser()
	{
		minimum = Integer.MIN_VALUE;
		maximum = Integer.MAX_VALUE;
		radix = 10;
	}

	// ----------------------------------------------------------
	/**
	 * Creates a new IntParser with the specified values
	 * for the min & max allowable values.  The min & max values
	 * are used to restrict the allowable numeric values for this
	 * component type.
	 * @param min the smallest numeric value that will be
	 *        accepted
	 * @param max the largest numeric value that will be accepted
	 */
	private IntParser( int min, int max )
	{
		minimum = min;
		maximum = max;
		radix = 10;
	}

	// ----------------------------------------------------------
	/**
	 * Creates a new IntParser for the range [min,max] in the
	 * given radix.
	 */
	public IntParser( int min, int max, int radix )
	{
		minimum = min;
		maximum = max;
		this.radix = radix;
	}

	// ----------------------------------------------------------
	@Override
	public final boolean isSameType( ValueType h )
	{
		if ( !super.isSameType( h ) )
			return false;

		final IntParser t = (IntParser) h;

		// All three fields must match for two parsers to be the same type.
		if ( minimum != t.minimum )
			return false;
		if ( maximum != t.maximum )
			return false;
		if ( radix != t.radix )
			return false;

		return true;
	}

	// ----------------------------------------------------------
	@Override
	public final int getTypeId()
	{
		return 10;
	}

	// ----------------------------------------------------------
	@Override
	public final String getTypeName()
	{
		return "integer";
	}

	// ----------------------------------------------------------------------
	@Override
	public final boolean isValid( String val )
	{
		if ( val == null )
			return false;

		final int x;
		try
		{
			x = parseInteger( val );
		}
		catch ( Throwable e )
		{
			return false;
		}
		// The infinity words map to MIN_VALUE and MAX_VALUE, so "infinity" passes any range whose
		// maximum is Integer.MAX_VALUE.
		return !( x < minimum || x > maximum );
	}

	// ----------------------------------------------------------------------
	@Override
	public final Object parse( Object val )
	{
		Integer ival;
		// An Integer is returned unchanged, even if it is outside the range.
		if ( val instanceof Integer )
			ival = (Integer) val;
		else
		{
			final String sval = val.toString();
			// parseInteger throws on bad text. There is no range check here.
			ival = new Integer( parseInteger( sval ) );
		}
		return ival;
	}

	// ----------------------------------------------------------
	@Override
	public final String describe()
	{
		return "Integer number (base " + radix + ") in the range [" +
			toRadixString( minimum, radix ) +
			"," +
			toRadixString( maximum, radix ) +
			"]";
	}

	// ----------------------------------------------------------
	/**
	 * Parses an int from a string, accepting "infinity" and
	 * "-infinity" for the largest and smallest values.
	 *
	 * @param s the text to parse
	 * @return the parsed value
	 */
	public static int parseInteger( String s )
	{
		if ( s == null )
		{
			// Thrown as an undeclared checked Exception, unlike the NumberFormatException from
			// parseInt below.
			throw sneakyThrow( new Exception(
				"Null value cannot be converted to an integer." ) );
		}
		s = s.trim();
		if ( s.equalsIgnoreCase( "-infinity" ))
			return Integer.MIN_VALUE;
		if ( s.equalsIgnoreCase( "infinity" ))
			return Integer.MAX_VALUE;

		// Always base 10. Text out of int range, such as "2147483648", throws
		// NumberFormatException.
		return Integer.parseInt( s );
	}

	// ----------------------------------------------------------
	@Override
	public final String format2( Object o )
	{
		if ( o instanceof String )
			return (String)o;
		final Integer ival = (Integer) o;
		return toRadixString( ival.intValue(), radix );
	}

	// ----------------------------------------------------------
	private static String toRadixString( int val, int radix )
	{
		// MIN_VALUE and MAX_VALUE print as the infinity words, which parseInteger maps back, so
		// the range ends round-trip.
		if ( val == Integer.MIN_VALUE )
			return "-infinity";
		else
		if ( val == Integer.MAX_VALUE )
			return "infinity";
		else
		{
			String s = Integer.toString( val, radix );
			// Digits above 9 are uppercased, e.g. 255 in base 16 gives FF.
			if ( radix != 10 )
				s = s.toUpperCase();
			return s;
		}
	}

	// ----------------------------------------------------------
	@Override
	public final Class getValueClass()
	{
		return Integer.class;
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
