/*
 * Converts a raw setting string into a typed value, and nameHint identifies the setting being
 * parsed.
 */
package archive;

public interface ConfigValueParser
{
	public abstract Object parse(String nameHint, String value);
}
