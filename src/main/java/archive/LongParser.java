package archive;

/**
 * type handler for "long".
 * Takes care of parsing a long value from a string.
 * This parser also supports bases other than base 10.
 * e.g. hexadecimal, octal, binary etc.
 */
public final class LongParser extends ValueType
{
	// ----------------------------------------------------------
	/**
	 * The min & max allowable values.  If either of these are
	 * provided, then they define the range of allowable numeric
	 * values for this component type.
	 * The default is to allow (-infinity,infinity).
	 */
	private long minimum;
	private long maximum;
	private int radix;

	// ----------------------------------------------------------
	/**
	 * No negative numbers.  0 min value
	 */
	public static final LongParser NON_NEGATIVE;

	/**
	 * No negative or zero numbers.  +1 min value
	 */
	public static final LongParser POSITIVE;

	/**
	 * Any long value.
	 */
	public static final LongParser INSTANCE;

	static
	{
		INSTANCE = new LongParser();
		NON_NEGATIVE = new LongParser( 0L, Long.MAX_VALUE );
		POSITIVE = new LongParser( 1L, Long.MAX_VALUE );
		// Negative-only range [MIN_VALUE, -1], whose lower end prints as -infinity.
		new LongParser( Long.MIN_VALUE, -1L );
	}

	// ----------------------------------------------------------
	/**
	 * Creates a new LongParser.  The default constructor
	 * does not impose a range on the numeric values it will allow.
	 */
	public LongParser()
	{
		minimum = Long.MIN_VALUE;
		maximum = Long.MAX_VALUE;
		radix = 10;
	}

	// ----------------------------------------------------------
	/**
	 * Creates a new LongParser with the specified values
	 * for the min & max allowable values.  The min & max values
	 * are used to restrict the allowable numeric values for this
	 * component type.
	 * @param min the smallest numeric value that will be
	 *        accepted
	 * @param max the largest numeric value that will be accepted
	 */
	private LongParser( long min, long max )
	{
		minimum = min;
		maximum = max;
		radix = 10;
	}

	// ----------------------------------------------------------
	@Override
	public final boolean isSameType( ValueType h )
	{
		if ( !super.isSameType( h ) )
			return false;

		final LongParser t = (LongParser) h;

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
		return 12;
	}

	// ----------------------------------------------------------
	@Override
	public final String getTypeName()
	{
		return "long";
	}

	// ----------------------------------------------------------------------
	@Override
	public final boolean isValid( String val )
	{
		if ( val == null )
			return false;

		final long x;
		try
		{
			x = parseLong( val );
		}
		catch ( Throwable e )
		{
			return false;
		}
		// The infinity words map to MIN_VALUE and MAX_VALUE, so "infinity" passes any range whose
		// maximum is Long.MAX_VALUE.
		return !( x < minimum || x > maximum );
	}

	// ----------------------------------------------------------------------
	@Override
	public final Object parse( Object val )
	{
		try
		{
			Long lval;
			// Null gets its own message instead of a NullPointerException from toString.
			if ( val == null )
			{
				throw new Exception(
					"Null value cannot be converted to a long integer." );
			}
			else
			if ( val instanceof Long )
				lval = (Long) val;
			else
			{
				final String sval = val.toString();
				// Parsed in this parser's radix with default 0, but sval is never null here.
				lval = new Long( parseWithRadix( sval, 0, radix ) );
			}
			return lval;
		}
		catch ( Throwable e )
		{
			throw sneakyThrow( e );
		}
	}

	// ----------------------------------------------------------
	/**
	 * Parses a base 10 long from a string, accepting "infinity"
	 * and "-infinity" for the largest and smallest values.
	 *
	 * @param sval the text to parse
	 * @return the parsed value
	 */
	public static long parseLong( String sval )
	{
		try
		{
			if ( sval == null )
			{
				throw new Exception(
					"Null value cannot be converted to a long integer." );
			}
			// Null is rejected above, so the default 0 in parseWithRadix is never used from this
			// path.
			return parseWithRadix( sval, 0, 10 );
		}
		catch ( Throwable e )
		{
			throw sneakyThrow( e );
		}
	}

	// ----------------------------------------------------------
	/**
	 * Parses a long from a string in the given radix, accepting
	 * "infinity" and "-infinity" for the largest and smallest values.
	 *
	 * @param sval the text to parse
	 * @param default_value the value to use if sval == null
	 * @param radix the radix of the text
	 * @return the parsed value
	 */
	private static long parseWithRadix( String sval,
		long default_value, int radix )
	{
		try
		{
			long val;
			// A null string yields default_value rather than an error.
			if ( sval == null )
				val = default_value;
			else
			{
				sval = sval.trim();
				if ( sval.equalsIgnoreCase( "-infinity" ) )
					return Long.MIN_VALUE;
				if ( sval.equalsIgnoreCase( "infinity" ) )
					return Long.MAX_VALUE;

				try
				{
					// A sign is accepted but no prefix, e.g. "ff" in radix 16 gives 255 while
					// "0xff" fails.
					val = Long.parseLong( sval, radix );
				}
				catch ( Throwable e )
				{
					// The NumberFormatException is replaced by a checked Exception carrying the
					// text.
					throw new Exception( "Cannot convert \"" + sval +
						"\" to long integer" );
				}
			}
			return val;
		}
		catch ( Throwable e )
		{
			// Rethrows whatever arrived, checked or not, without wrapping.
			throw sneakyThrow( e );
		}
	}

	// ----------------------------------------------------------
	@Override
	public final String describe()
	{
		return "Long (integer) number (base " + radix + ") in the range [" +
			toRadixString( minimum, radix ) +
			"," +
			toRadixString( maximum, radix ) +
			"]";
	}

	// ----------------------------------------------------------
	@Override
	public final String format2( Object o )
	{
		if ( o instanceof String )
			return (String)o;
		final Long lval = (Long) o;
		return toRadixString( lval.longValue(), radix );
	}

	// ----------------------------------------------------------
	private static String toRadixString( long val, int radix )
	{
		// MIN_VALUE and MAX_VALUE print as the infinity words, which parseWithRadix maps back, so
		// the range ends round-trip.
		if ( val == Long.MIN_VALUE )
			return "-infinity";
		else
		if ( val == Long.MAX_VALUE )
			return "infinity";
		else
		{
			String s = Long.toString( val, radix );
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
		return Long.class;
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
