package archive;

/**
 * Turns one raw string value into a typed object, and takes a name hint for error messages.
 */
public interface ValueParser2
{
	public abstract Object parse(String nameHint, String value);
}
