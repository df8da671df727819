/*
 * Checked throwable with no message or fields, used only as a signal.
 */
package arc.io;

public class ExNoSpace extends Throwable {}
