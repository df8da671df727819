/*
 * Holds a command handler together with an integer arity, with no behavior of its own.
 */
package archive;

public final class CommandBinding {
	int arity;
	public CommandProc handler;
	
	CommandBinding(){}
}
