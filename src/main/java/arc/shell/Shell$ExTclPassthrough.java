package arc.shell;

import tcl.lang.TclException;

/**
 * A TCL error that carries an exception raised by a shell command through the interpreter.
 *
 */
public class Shell$ExTclPassthrough extends TclException
{
	/**
	 * The wrapped exception is kept in its own field, not passed to TclException, and is read back
	 * through getWrapped.
	 */
	private Throwable cause;

	// constructor.
	public Shell$ExTclPassthrough( Throwable cause )
	{
		// completion code 1 is a TCL error
		super( 1 );

		this.cause = cause;
		return;
	}


	public final Throwable getWrapped()
	{
		return( cause );
	}
}
