/*
 * Turns bound text into a Comparable; Range.parse uses it for each bound value.
 */
package archive;

public interface ValueParser
{
   Comparable parse( String stringValue );
}
