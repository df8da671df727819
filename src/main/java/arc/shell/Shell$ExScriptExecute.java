package arc.shell;

import archive.CallStack;
import archive.GrowableByteOutputStream;

import java.io.PrintStream;

public class Shell$ExScriptExecute extends Exception
{
	/**
	 * Re-throw an exception caught in the process of executing a command implemented by the scripting language.
	 * The context (stack) is passed to the exception to enable the caller to identify the source of the current script call.
	 *
	 */
	public Shell$ExScriptExecute( CallStack cxt, String description )
	{
		// The call stack appears through its toString.
		super( "executing script: " + cxt + ": " + description );
		return;
	}


	/**
	 * Re-throw an exception caught in the process of executing a command implemented by the scripting language.
	 * The context (stack) is passed to the exception to enable the caller to identify the source of the current script call.
	 *
	 */
	public Shell$ExScriptExecute( CallStack cxt, Throwable cause )
	{
		super( describe( cxt, cause ) );
	}


	private static String describe( CallStack cxt, Throwable cause )
	{
		// The message holds the full printed stack trace of the cause, not only its message.
		final StringBuilder sb = new StringBuilder( "executing script: " );
		sb.append( cxt );
		sb.append( ": " );

		// describe the throwable. exception, stack trace, and cause.
		final GrowableByteOutputStream		pk = new GrowableByteOutputStream( 1024 );
		final PrintStream					ps = new PrintStream( pk );

		// print stack trace to printstream
		cause.printStackTrace( ps );

		// check for a cause ...
		if ( null != (cause = cause.getCause()) )
		{
			ps.println( "Caused by:" );
			cause.printStackTrace( ps );
			cause = cause.getCause();
		}

		sb.append( pk.toString() );
		return( sb.toString() );
	}
}
