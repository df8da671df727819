/*
 * Describes a value type whose valid inputs are a fixed list of strings, each held as an EnumValue
 * with no description. isValid scans that list and, with caseSensitive false as both constructors
 * set it, matches ignoring case. parse and format2 pass values through or call toString, so
 * conversion is left to the caller. isSameType compares two instances field by field after the
 * superclass check, and describe lists the entries in order.
 */
package archive;

/**
 * Defines a choice-option type value.
 * Initialized from an array of strings; the strings are not case sensitive.
 * Note that the formatting/parsing of the choices is up to the 'caller'.
 */
public final class ChoiceOption extends ValueType
{
	/**
	 * Holds the choices in the order given to the constructor; it stays null after the no-argument
	 * constructor.
	 */
	private EnumValue[] values = null;
	private boolean caseSensitive = true;
	private Constraint constraint = null;

	// ----------------------------------------------------------
	public ChoiceOption()
	{
		super();
		values = null;
		caseSensitive = false;
	}

	// ----------------------------------------------------------
	public ChoiceOption( String[] values )
	{
		this( values, false );
	}

	// ----------------------------------------------------------
	private ChoiceOption( String[] values, boolean caseSensitive )
	{
		super();

		// The array is sized from the input, so a null input array throws here when its length is
		// read.
		this.values = new EnumValue[ values.length ];
		int i = 0;
		for ( String str : values )
		{
			// Input order is kept, which matters because isSameType compares the entries by index.
			this.values[i++] = new EnumValue(str,null);
		}
		this.caseSensitive = false;
	}

	// ----------------------------------------------------------
	@Override
	public final boolean isSameType( ValueType h )
	{
		if ( !super.isSameType( h ) )
			return false;

		final ChoiceOption m = (ChoiceOption) h;
		if ( caseSensitive != m.caseSensitive )
			return false;
		// Either both lists are null or both are set; if only one is set, the types differ before
		// any length is read.
		if ( ( values == null ) && ( m.values != null ) )
			return false;
		if ( ( values != null ) && ( m.values == null ) )
			return false;
		if ( values != null )
		{
			if ( values.length != m.values.length )
				return false;
			// Entries are compared position by position, so the lists [a,b] and [b,a] count as
			// different types.
			for ( int i = 0; i < values.length; i++ )
			{
				final EnumValue ours = values[i];
				final EnumValue theirs = m.values[i];
				boolean result;
				result = ours.value.equals( theirs.value );
				if ( result )
					result = Util.isEqual(
						ours.description, theirs.description );
				if ( !result )
					return false;
			}
		}
		if ( !Util.isEqual( constraint, m.constraint ) )
			return false;

		return true;
	}

	// ----------------------------------------------------------
	@Override
	public final int getTypeId()
	{
		return 5;
	}

	// ----------------------------------------------------------
	@Override
	public final String getTypeName()
	{
		return "enumeration";
	}

	// ----------------------------------------------------------
	@Override
	public final String describe()
	{
		String t = "one of [";
		// Example: entries a and b give "one of [a, b]", with each entry printed through
		// EnumValue.toString, which is its value.
		for (int i=0; i < values.length; i++ )
		{
			if ( i != 0 )
				t = t + ", ";
			t = t + values[i];
		}
		t = t + "]";
		return t;
	}

	// ----------------------------------------------------------
	@Override
	public final boolean isValid( String val )
	{
		if ( val == null )
			return false;
		for (int i=0; i < values.length; i++)
		{
			final EnumValue vector = values[i];
			if (caseSensitive) {
				if (vector.value.equals(val)) return true;
			} else {
				// With caseSensitive false, the input "YES" matches an entry "yes".
				if (vector.value.equalsIgnoreCase(val)) return true;
			}
		}
		return false;
	}

	// ----------------------------------------------------------
	@Override
	public final Object parse( Object val )
	{
		return val;
	}

	// ----------------------------------------------------------
	@Override
	public final String format2( Object o )
	{
		return o.toString();
	}

	// ----------------------------------------------------------
	@Override
	public final Class getValueClass()
	{
		return null;
	}
}
