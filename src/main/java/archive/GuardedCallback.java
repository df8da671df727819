/*
 * Wraps a Callback so any Throwable thrown by onComplete is caught and discarded instead of
 * reaching the caller; the counter argument is not kept.
 */
package archive;

final class GuardedCallback implements Callback {

	private Callback callback;
	
	GuardedCallback(SessionCounter counter, Callback callback) {
				
		this.callback = callback;
	}
	
	@Override
	public final void onComplete() {
		
		try {
			this.callback.onComplete();
		}
		catch(Throwable t) {
		}
	}
}
