/*
 * Checked exception with no message or fields; its type alone signals the error.
 */
package arc.gui.toolkit;

@SuppressWarnings("serial")
public class StyleSet$ExNotFound extends Exception {
}
