/*
 * Value type that accepts any non-null string as a keyword. parse returns its input as it is, and
 * format2 returns the input's toString. isSameType adds nothing to the superclass check, so any
 * two instances that pass it match.
 */
package archive;

/**
 * type handler for "keyword".
 */
public final class KeywordType extends ValueType
{
	private Constraint constraint = null;

	// ----------------------------------------------------------
	// Constructed at class load; the instance is not kept.
	static
	{
		new KeywordType();
	}

	// ----------------------------------------------------------
	/**
	 * Creates a new KeywordType.
	 */
	public KeywordType()
	{
	}

	// ----------------------------------------------------------
	@Override
	public final boolean isSameType( ValueType h )
	{
		if ( !super.isSameType( h ) )
			return false;

		return true;
	}

	// ----------------------------------------------------------
	@Override
	public final int getTypeId()
	{
		return 17;
	}

	// ----------------------------------------------------------
	@Override
	public final String getTypeName()
	{
		return "keyword";
	}

	// ----------------------------------------------------------
	@Override
	public final String describe()
	{
		return "a keyword";
	}

	// ----------------------------------------------------------------------
	@Override
	public final boolean isValid( String val )
	{
		// Null is the only rejected input; an empty string passes.
		if ( val == null )
			return false;
		return true;
	}

	// ----------------------------------------------------------------------
	@Override
	public final Object parse( Object val )
	{
		return val;
	}

	// ----------------------------------------------------------
	@Override
	public final String format2( Object o )
	{
		// A null value throws here, since toString is called on it.
		return o.toString();
	}

	// ----------------------------------------------------------
	@Override
	public final Class getValueClass()
	{
		return null;
	}
}
