package archive;

/**
 * type handler for "password".
 */
public final class PasswordType extends StringType
{
	// ----------------------------------------------------------
	// Constructed at class load; the instance is not kept.
	static
	{
		new PasswordType();
	}

	// ----------------------------------------------------------
	/**
	 * Creates a new PasswordType.
	 */
	public PasswordType()
	{
	}

	// ----------------------------------------------------------
	@Override
	public final String getTypeName()
	{
		// Only the name and the output differ; validation and parsing are inherited from
		// StringType.
		return "password";
	}

	// ----------------------------------------------------------
	@Override
	public final String format2( Object value )
	{
		// Always the same six stars, so neither the value nor its length shows in output.
		return "******";
	}

	@Override
	public final Class getValueClass()
	{
		return null;
	}
}
