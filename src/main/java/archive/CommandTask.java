/*
 * Runs on the Swing event thread after CommandProcessor finishes a command. It restores the
 * argument text into the input when one was given, re-enables input based on the processor's
 * result, and flushes output.
 */
package archive;

final class CommandTask implements Runnable {

	private CommandProcessor processor; 
	String command;
	String argument;

	public CommandTask(CommandProcessor processor, String command, String arguments) {

		this.processor = processor;
		this.command = command;
		this.argument = arguments;
	}
	
	@Override
	public final void run() {

		if (this.argument != null)
			this.processor.console.replaceInput(this.argument);
		
		// Reads the flag the worker set for this command; false keeps input disabled.
		this.processor.console.enableInput(this.processor.succeeded);
		
		this.processor.console.getOut().flush();
	}
}
