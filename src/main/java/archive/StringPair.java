/*
 * Mutable holder of two strings in public fields, without behavior.
 */
package archive;

public final class StringPair
{
	public String first, second;
}
