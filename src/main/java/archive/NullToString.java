package archive;

/** An object that will return null when ToString is called on it. */
public final class NullToString
{
	/**
	 * toString returning null can break string concatenation and logging that expect text.
	 */
	@Override public final String toString()
	{ return null; }
}
