package archive;

public final class EnumValue
{
	String
		value,				// The 'value' for this enum value.
		description;		// Description metadata for this enum value,

	// ----------------------------------------------------------
	public EnumValue( String value, String description )
	{
		this.value = value;
		this.description = description;
	}

	// ----------------------------------------------------------
	@Override
	public final String toString()
	{
		// Only the value is given, so describe lists values without descriptions.
		return value;
	}
}
