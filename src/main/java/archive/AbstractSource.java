/*
 * Declares an empty abstract base type with no members or behavior.
 */
package archive;

public abstract class AbstractSource {
}
