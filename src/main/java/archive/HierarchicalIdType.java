/*
 * Value type for dotted integer identifiers such as 1.2.3, backed by the library class
 * HierarchicalId. isValid and parse both hand the text to HierarchicalId, and parse returns an
 * existing HierarchicalId unchanged. format2 turns a value back into text with toString. The class
 * has no fields, so isSameType adds nothing to the superclass check.
 */
package archive;

import arc.dtype.HierarchicalId;

/**
 * type handler for "hierarchical-id".
 * This handler ensures that the value is a HierarchicalId (which
 * is basically an array of integers delimited by a '.' ).
 */
public final class HierarchicalIdType extends ValueType
{
	// ----------------------------------------------------------
	// Constructed at class load; the instance is not kept.
	static
	{
		new HierarchicalIdType();
	}

	// ----------------------------------------------------------
	/**
	 * Creates a new HierarchicalIdType.
	 */
	public HierarchicalIdType()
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
	public final String format2( Object value )
	{
		return value.toString();
	}

	// ----------------------------------------------------------
	@Override
	public final int getTypeId()
	{
		return 18;
	}

	// ----------------------------------------------------------
	@Override
	public final String getTypeName()
	{
		return "hierarchical-id";
	}

	// ----------------------------------------------------------------------
	@Override
	public final boolean isValid( String val )
	{
		return HierarchicalId.isValid( val );
	}

	// ----------------------------------------------------------
	@Override
	public final String describe()
	{
		return "A hierarchical identifier of the form N.N.N - arbitrary depth";
	}

	// ----------------------------------------------------------------------
	@Override
	public final Object parse( Object val )
		throws HierarchicalId.ExNotHierarchicalId
	{
		// An existing HierarchicalId is returned as it is; any other object is converted with
		// toString first, so a null val throws there.
		if ( val instanceof HierarchicalId )
			return val;
		final String sval = val.toString();
		// A malformed string makes HierarchicalId.parse throw the declared ExNotHierarchicalId
		// instead of returning a value.
		return HierarchicalId.parse( sval );
	}

	// ----------------------------------------------------------
	@Override
	public final Class getValueClass()
	{
		return HierarchicalId.class;
	}
}
