/*
 * Wraps the console's doClear call as a Runnable.
 */
package archive;

final class RefreshTask implements Runnable {
	
	private Terminal console;
	
	RefreshTask(Terminal console){
		this.console = console;
	}

	@Override
	public final void run() {
		
		this.console.doClear();
	}
}
