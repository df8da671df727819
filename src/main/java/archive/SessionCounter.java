/*
 * Reference-counts nested handle and reset calls so the console enters one mode for the outermost
 * call and leaves it only when every call has been matched. Both methods are synchronized, so
 * several threads can share one counter.
 */
package archive;

final class SessionCounter implements Callback2 {

	private int refCount;
	private Terminal console;
	
	private SessionCounter(Terminal console) {
		this.console = console;
	}
	
	@Override
	public final synchronized void handle(Callback callback) {
		
		// Only the first call pushes a mode. For example, two handle calls raise the count to 2
		// with one push, and callbacks given to nested calls are not used.
		if (refCount++ == 0) {
			console.pushMode(new GuardedCallback(this, callback));
		}
	}
	
	@Override
	public final synchronized void reset() {
		
		// The pop happens only when the count returns to zero; with a count of 2, the first reset
		// leaves the mode in place and the second removes it.
		if (--refCount == 0) {
			console.popMode();
		}
	}

	SessionCounter(Terminal console, byte marker) {
		this(console);
	}
}
