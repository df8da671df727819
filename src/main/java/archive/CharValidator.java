/*
 * Contract with one method that decides whether an int character value is accepted.
 */
package archive;

public interface CharValidator {
	public boolean accepts(int p_char);
}
