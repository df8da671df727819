/*
 * Checks identifiers: the first character must be a letter, '_' or one of extraChars, and later
 * characters may be letters, digits, '-', '_', '.', extraChars, or a single ':' when namespaces
 * are allowed. The length must also lie between minLength and maxLength. Only isValid applies
 * these rules; parse and format2 pass values through unchanged, and describe builds its text from
 * allowNamespace and maxLength.
 */
package archive;

/**
 * type handler for "identifier".
 */
public final class IdentifierType extends ValueType
{
	private boolean
		allowNamespace;
	private int
		minLength,
		maxLength;
	private char[]
		extraChars;

	// ----------------------------------------------------------
	// Constructed at class load; the instances are not kept.
	static
	{
		new IdentifierType();
		new IdentifierType( true, Integer.MAX_VALUE );
	}

	// ----------------------------------------------------------
	/**
	 * Creates a new IdentifierType.  The default constructor
	 * imposes no maximum length.
	 */
	public IdentifierType()
	{
		// The default allows any length of one or more and no ':' separator, since allowNamespace
		// keeps its false default.
		minLength = 1;
		maxLength = Integer.MAX_VALUE;
		extraChars = null;
	}

	// ----------------------------------------------------------
	private IdentifierType( boolean allowNamespace, int maxLength )
	{
		this( true,	// allow namespaces
			1,		// min length
			Integer.MAX_VALUE );	// max length
	}

	// ----------------------------------------------------------
	private IdentifierType( boolean allowNamespace, int minLength, int maxLength )
	{
		this( allowNamespace, 1, maxLength, null );
	}

	// ----------------------------------------------------------
	private IdentifierType( boolean allowNamespace, int minLength,
		int maxLength, char[] extraChars )
	{
		this.allowNamespace = allowNamespace;
		this.minLength = minLength;
		this.maxLength = maxLength;
		this.extraChars = null;
	}

	// ----------------------------------------------------------
	@Override
	public final boolean isSameType( ValueType h )
	{
		if ( !super.isSameType( h ) )
			return false;

		final IdentifierType s = (IdentifierType) h;

		if ( allowNamespace != s.allowNamespace )
			return false;
		if ( minLength != s.minLength )
			return false;
		if ( maxLength != s.maxLength )
			return false;
		if ( !Util.isEqual( extraChars, s.extraChars ) )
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
		return 9;
	}

	// ----------------------------------------------------------
	@Override
	public final String getTypeName()
	{
		return "identifier";
	}

	// ----------------------------------------------------------------------
	@Override
	public final boolean isValid( String val )
	{
		// Null is invalid, as is a value whose length lies outside minLength..maxLength.
		if ( val == null )
			return false;
		// Example: with minLength 1, the empty string fails here before the loop runs.
		if ( val.length() < minLength || val.length() > maxLength )
			return false;
		boolean
			seen_namespace_dot = false;

		// verify the rules
		for ( int i=0; i < val.length(); i++ )
		{
			final char c = val.charAt(i);
			// Only index 0 gets the stricter rule, so "9abc" fails while "a9bc" passes.
			if ( i == 0 )
			{
				// first char must be a letter or '_'
				if ( !Character.isLetter( c ) )
				{
					boolean ok = false;
					if ( c == '_' )
						ok = true;
					else
					{
						if ( extraChars != null )
						{
							for ( final char ec : extraChars )
								if ( ec == c )
								{
									ok = true;
									break;
								}
						}
					}
					if ( !ok )
						return false;
				}
			}
			else
			{
				// allowed chars: [a-zA-Z0-9-_.]
				if ( c == ':' )
				{
					// "ns:id" passes and "a:b:c" fails at its second ':'. A leading ':' is
					// rejected by the index-0 rule unless it is listed in extraChars.
					if ( !allowNamespace )
						return false;
					else
					if ( seen_namespace_dot )
						return false;
						// can only have one namespace separator
					else
						seen_namespace_dot = true;
				}
				else
				{
					// Character.isLetterOrDigit is Unicode-aware, so letters such as 'é' and
					// non-ASCII digits also pass.
					if ( !(	Character.isLetterOrDigit( c ) ||
						c == '-' ||
						c == '_' ||
						c == '.' ) )
					{
						// Any other character passes only if extraChars lists it; when extraChars
						// is null, the character fails.
						boolean ok = false;
						if ( extraChars != null )
						{
							for ( final char ec : extraChars )
								if ( ec == c )
								{
									ok = true;
									break;
								}
						}
						if ( !ok )
							return false;
					}
				}
			}
		}

		return true;
	}

	// ----------------------------------------------------------
	@Override
	public final String describe()
	{
		String t;
		if ( allowNamespace )
			t = "a namespace qualfied identifier - namespace separated by ':' is optional (e.g. ns:id)";
		else
			t = "an identifier";
		// Integer.MAX_VALUE stands for no limit, so only a smaller maxLength is named in the text,
		// as in "(up to 32 characters)".
		if ( maxLength == Integer.MAX_VALUE )
			t += " that can include the following characters: [a-z,A-Z,_] followed by any number of [a-z,A-Z,0-9,_,-,.]";
		else
			t += " (up to " + maxLength + " characters) that can include the following characters: [a-z,A-Z,_] followed by any number of [a-z,A-Z,0-9,_,-,.]";
		return t;
	}

	// ----------------------------------------------------------------------
	@Override
	public final Object parse( Object val )
	{
		return val;
	}

	// ----------------------------------------------------------
	@Override
	public final Class getValueClass()
	{
		return null;
	}
}
