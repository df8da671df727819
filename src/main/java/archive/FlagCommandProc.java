/*
 * Records that it has been invoked by setting called to true; its arguments are ignored.
 */
package archive;

public final class FlagCommandProc implements CommandProc {
	public boolean called = false;

	public final void invoke(final Interpreter ip, final String name,
			final String cmd, final int prio) {
		called = true;
	}
}
