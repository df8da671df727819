/*
 * Runs submitted commands one at a time on a worker thread, taking CommandTask objects from a
 * WaitQueue filled by enqueue. A blank command only reprints the prompt. Any other command is
 * recorded in history and passed to the owner's completer while the callback and status listener
 * are installed for the current thread. Then its task runs on the Swing event thread so that
 * thread can restore input. The shared succeeded flag carries the command's result from this
 * thread to that task.
 */
package archive;

import javax.swing.SwingUtilities;

final class CommandProcessor implements Runnable {

	private Terminal owner;
	Terminal console;
	private boolean running;
	private WaitQueue queue;
	private Callback2 listener;
	private ServiceStatusListener2 serviceListener;
	/**
	 * Written here for each command and read by CommandTask.run on the event thread to decide
	 * whether input is re-enabled.
	 */
	boolean succeeded;
	
	public CommandProcessor(final Terminal owner, Terminal console,
			Callback2 listener, ServiceStatusListener2 serviceListener) {
		this.owner = owner;
		this.console = console;
		this.running = true;
		this.queue = new WaitQueue();
		this.listener = listener;
		this.serviceListener = serviceListener;
	}
	
	public final void enqueue(String command, String arguments) {

		queue.put(new CommandTask(this, command, arguments));
	}
	
	@Override
	public final void run() {
	
		while (running) {

			CommandTask task = (CommandTask)queue.take();
			// Reset before each command so a failure from the previous one does not disable input
			// for this one.
			succeeded = true;

			if (task.command == null || task.command.length() == 0){
				owner.getOut().println();
				owner.printPrompt();
				owner.getOut().flush();
				continue;
			}
			else
			try {
				if (task.argument != null){
					// With an argument present, the input line is first set to the command text;
					// CommandTask later puts the argument back into the input.
					owner.replaceInput(task.command);
				}
				owner.addToHistory(task.command);
				owner.getOut().println();
				owner.getOut().flush();
				// Both context holders are cleared in the finally block, so a throwing command
				// cannot leave its listeners installed for the next one.
				ContextHolder.replace(listener);
				ThreadContext.setCurrent(serviceListener);
				try {
					succeeded = owner.completer.accepts(task.command);
				}
				finally {
					ThreadContext.clearCurrent();
					ContextHolder.clear();
				}
				boolean done = false;
				// Retries until invokeAndWait returns normally, so interrupts do not skip the UI
				// update; a failure in the task itself ends the retries.
				while (!done) {
					try{
						SwingUtilities.invokeAndWait(task);
						done = true;
					}
					catch (final InterruptedException e) {}
					catch (Throwable t){
						done = true;
					}
				}
			}
			catch (Throwable t) {
				owner.getOut().println("error: " + t.getMessage());
				succeeded = false;
				// On failure the task is still posted, without waiting, so input gets re-enabled,
				// here with succeeded set to false.
				SwingUtilities.invokeLater(task);
			}
		}
	}
}
