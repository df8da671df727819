package arc.shell;

import archive.Assignment;
import archive.CallStackEntry;
import archive.Environment;
import archive.GrowableByteOutputStream;
import archive.Interpreter;
import archive.Listener;
import archive.MetaInputStream;
import archive.ShellCommand;
import archive.Tree;
import archive.Util;
import archive.XslLoader;
import arc.shell.test.TestCmd;
import arc.streams.StreamCopy;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.TreeMap;
import java.util.Vector;

import tcl.lang.Command;
import tcl.lang.Interp;
import tcl.lang.TclException;
import tcl.lang.TclList;
import tcl.lang.TclObject;
import tcl.lang.TclString;
import archive.CallStack;

/**
 * Shell is a class that provides a text based shell expressed
 * in an XML based language with TCL script supports to handle branching
 * and constructions.
 *
 *
 */
public class Shell extends ShellSyntax implements Listener
{
	/**
	 * Maps each command name to its ShellCommand, kept sorted by name. Every name here is also
	 * registered in the interpreter against cmdHandler, which looks the name up in this map.
	 */
	public Map commands;
	public Interpreter interp;
	public Shell.TclCmdHandler cmdHandler;
	public PrintStream out;

	// a stack of variable change scopes, one list of assignments per script being executed.
	// the top of the stack is the scope which is currently being executed.
	private Stack scopeStack = new Stack();

	// false while a variable is being set quietly, so that the change is not recorded.
	private boolean suppressTrace = true;

	private Environment handler = null;
	public XslLoader context = null;

	public Vector history = null;

	public boolean echo;


	/**
	 * Create a new Shell.
	 *
	 */
	public Shell( PrintStream out )
	{
		echo = true;
		commands = new TreeMap();
		interp = new Interpreter();
		interp.setOwner( this );

		// One handler serves every registered command and picks the command by the name in
		// argv[0].
		cmdHandler = new Shell.TclCmdHandler( this );

		this.out = out;
	}


	/**
	 * Register a command capable of executing within this shell.
	 *
	 */
	public final void registerCommand(String name, ShellCommand cmd)
	{
		commands.put(name, cmd);
		// Registering a name again replaces its map entry. The interpreter entry always points to
		// the shared handler, so dispatch follows the map.
		interp.registerCommand(name, cmdHandler);
	}


	/**
	 * Register an array commands capable of executing within this shell.
	 *
	 */
	public final void registerCommands(Map cmds)
	{
		Iterator i = cmds.entrySet().iterator();

		while (i.hasNext())
		{
			Map.Entry e = (Map.Entry)i.next();
			registerCommand( (String)e.getKey(), (ShellCommand)e.getValue() );
		}
	}


	/**
	 * Unregister all commands.
	 *
	 */
	public final void clearCommands()
	{
		// Each name must be removed from the interpreter before the map is cleared, or the
		// interpreter keeps names the handler can no longer find.
		Set keys = commands.keySet();
		Iterator i = keys.iterator();

		while (i.hasNext())
		{
			String key = (String)i.next();

			// unregister the TCL command
			interp.unregisterCommand(key);
		}

		// delete the commands.
		commands.clear();
	}


	/**
	 * Perform the TCL command contained in the stream.
	 *  The prefix parameter is used as the title of the call stack frame pushed for the script.
	 * An exception is thrown if a command cannot be interpreted and the exception includes the script context stack.
	 *
	 * this call is the same as evalStreamScoped(prefix, mis, true, returnValues)
	 */
	public final String evalStream( String prefix, MetaInputStream mis, Map returnValues )
	{
		return( evalStreamScoped( prefix, mis, true, returnValues ) );
	}


	/**
	 * Perform the TCL command contained in the stream.
	 *  The prefix parameter is used as the title of the call stack frame pushed for the script.
	 * An exception is thrown if a command cannot be interpreted and the exception includes the script context stack.
	 * When keepChanges is true the values recorded for this scope are written back when the script ends.
	 * The variables named by the keys of returnValues are read back into that map.
	 *
	 * script execute exceptions and test failures raised by commands are rethrown as they are,
	 * other command failures are wrapped in a script execute exception,
	 * and TCL errors are handled by formatError.
	 *
	 */
	public final String evalStreamScoped( String prefix, MetaInputStream mis, boolean keepChanges, Map returnValues )
	{
		try
		{
			// The buffer is sized to the bytes remaining so the copy below fills it exactly.
			GrowableByteOutputStream buf = new GrowableByteOutputStream( (int)mis.remaining() );
			StreamCopy.copyLength( mis, buf, mis.remaining() );

			// create a new scope for the variables changed in this script and start script tracking
			scopeStack.push( new ArrayList() );

			// push a call stack frame for the script
			interp.getCallStack().frames.push( new CallStackEntry( prefix, true ) );

			String tcl;

			// The scope and frame are pushed before this try, so the finally pops exactly what was
			// pushed. A failure while copying the stream happens before either push and leaves
			// both stacks untouched.
			try
			{
				// execute the tcl statement
				tcl = buf.decode();
				interp.eval( tcl );

				tcl = interp.getResult().toString();

				// successful completion of script.
				// retrieve return values.
				readVariables( returnValues );

				return( tcl );
			}
			catch ( final Shell.ExTclPassthrough ex )
			{
				// The wrapped object is the original Throwable raised by a shell command.
				final Throwable cause = ex.getWrapped();

				// These are rethrown unchanged, so the message built by the innermost script is
				// not wrapped again by each enclosing script.
				if ( (cause instanceof Shell.ExScriptExecute) || (cause instanceof TestCmd.TestFailure) )
				{
					// in the case of script execute exceptions.
					//  just resend them.
					throw( cause );
				}
				else if ( cause instanceof TclException )
				{
					// script error
					tcl = formatError( (TclException)cause );

					// return values.
					readVariables( returnValues );

					return( tcl );
				}
				else if ( cause instanceof Tree )
				{
					// return handler exceptions without the stack trace
					final String desc = ((Tree)cause).getDescription();
					// Only the description is kept, without a stack trace.
					throw( new Shell.ExScriptExecute( interp.getScriptContext(), desc ) );
				}
				else
				{
					throw( new Shell.ExScriptExecute( interp.getScriptContext(), cause ) );
				}
			}
			catch ( TclException ex )
			{
				// formatError throws for error results. Any other completion code gives the
				// interpreter result as the script result.
				tcl = formatError( ex );

				// return values.
				readVariables( returnValues );

				return( tcl );
			}
			finally
			{
				// pop last frame
				interp.getCallStack().popFrame();

				// close the variable scope of this script
				endScope( keepChanges );
			}
		}
		catch ( final Throwable th )
		{
			// Lets checked exceptions escape although this method declares none.
			throw( rethrow( th ) );
		}
	}


	/**
	 * turn a TCL exception into the script result.
	 * errors are thrown as script execute exceptions including the tcl stack.
	 *
	 */
	private String formatError( TclException ex ) throws Shell.ExScriptExecute
	{
		// completion code 1 is a TCL error
		if ( ex.getCompletionCode() == 1 )
		{
			// When the exception has no message, the interpreter result is used instead.
			String str = ex.getMessage();

			if ( str == null )
			{
				str = interp.getResult().toString();
			}

			// A failed errorInfo lookup is ignored, so the error is still reported without the TCL
			// stack.
			try
			{
				// add tcl runtime stack at the point of error.
				final TclObject ei = interp.getVar( "errorInfo", 1 );

				if ( null != ei )
				{
					str = str + "\n[tcl stack]: " + ei.toString();
				}
			}
			catch ( final Throwable th )
			{
			}

			throw( new Shell.ExScriptExecute( interp.getScriptContext(), str ) );
		}
		// completion code 2 is a TCL return, here with an error status
		else if ( (ex.getCompletionCode() == 2) &&
			(interp.status == 1) )
		{
			// The interpreter error message is preferred. When it is null or empty, the result is
			// used instead.
			String str = interp.errorMessage;
			if ( (null == str) || (str.length() == 0) )
			{
				str = interp.getResult().toString();
			}

			try
			{
				// add tcl runtime stack at the point of error.
				final TclObject ei = interp.getVar( "errorInfo", 1 );

				if ( null != ei )
				{
					str = str + "\n[tcl stack]: " + ei.toString();
				}
			}
			catch ( final Throwable th )
			{
			}

			throw( new Shell.ExScriptExecute( interp.getScriptContext(), str ) );
		}

		// Any other completion code, or a return without error status, yields the interpreter
		// result.
		return( interp.getResult().toString() );
	}


	/**
	 * eval tcl script.
	 * A successful call returns the interpreter result.
	 *
	 */
	public final String evalScript( String script )
	{
		try
		{
			try
			{
				interp.eval( script );
			}
			catch ( Shell.ExTclPassthrough ex )
			{
				// unwrap the passthrough tcl error and throw the wrapped exception.

				throw( ex.getWrapped() );
			}
			catch ( TclException ex )
			{
				// completion code 1 is a TCL error
				if ( ex.getCompletionCode() == 1 )
				{
					String str = ex.getMessage();

					if ( str == null )
					{
						str = interp.getResult().toString();
					}

					try
					{
						// add tcl runtime stack at the point of error.
						final TclObject ei = interp.getVar( "errorInfo", 1 );

						if ( null != ei )
						{
							str = str + "\n[tcl stack]: " + ei.toString();
						}
					}
					catch ( final Throwable th )
					{
					}

					// Unlike evalStreamScoped, the message carries the script text rather than the
					// call stack.
					throw( new Shell.ExExecute( script, str ) );
				}
				else
				{
					// Non-error completion codes propagate as a TclException instead of becoming a
					// result.
					throw( ex );
				}
			}

			return( interp.getResult().toString() );
		}
		catch ( final Throwable th )
		{
			throw( rethrow( th ) );
		}
	}


	/**
	 * Any failure during the lookup counts as the variable being absent.
	 */
	public final boolean hasVariable( String name )
	{
		try
		{
			TclObject	pl;

			if ( null != (pl = interp.getVar( name, 512 )) )
			{
				return( true );
			}
			else
			{
				return( false );
			}
		}
		catch ( final Throwable th )
		{
			return( false );
		}
	}


	/**
	 * get the value of a variable.
	 *
	 */
	public final String getVariable( String name )
	{
		try
		{
			// read variable value
			try
			{
				TclObject	pl;
				pl = interp.getVar( name, 0 );

				// A null TclObject makes toString throw here, which the catch below reports as a
				// failed read.
				return( pl.toString() );
			}
			catch ( final Throwable th )
			{
				String str = th.getMessage();

				if ( str == null )
				{
					str = interp.getResult().toString();
				}

				throw( new Exception( "Failed to get TCL variable " + name + ": " + str ) );
			}
		}
		catch ( final Throwable th )
		{
			throw( rethrow( th ) );
		}
	}


	/**
	 * set the value of a variable.
	 *
	 */
	public final void setVariable( String name, String var )
	{
		try
		{
			// The value is built outside the inner try, so a failure to make the value is rethrown
			// without the "Failed to set" message.
			final TclObject value = TclString.newInstance( var );

			// set variable value
			try
			{
				interp.setVar( name, value, 0 );
				return;
			}
			catch ( final Throwable th )
			{
				String str = th.getMessage();

				if ( str == null )
				{
					str = interp.getResult().toString();
				}

				throw( new Exception( "Failed to set TCL variable " + name + " to \"" + var + "\": " + str ) );
			}
		}
		catch ( final Throwable th )
		{
			throw( rethrow( th ) );
		}
	}


	/**
	 * set the value of a variable or array element
	 * without recording the change in the current scope.
	 *
	 */
	private void setVariableQuietly( String name, String index, String var )
	{
		try
		{
			final TclObject value = TclString.newInstance( var );

			// set variable value
			try
			{
				// While suppressTrace is false onEvent records nothing. The finally restores it
				// even when setVar fails.
				suppressTrace = false;
				interp.setVar( name, index, value, 0 );
				return;
			}
			catch ( final Throwable th )
			{
				String str = th.getMessage();

				if ( str == null )
				{
					str = interp.getResult().toString();
				}

				throw( new Exception( "Failed to set TCL variable " + name + " to \"" + value + "\": " + str ) );
			}
			finally
			{
				suppressTrace = true;
			}
		}
		catch ( final Throwable th )
		{
			throw( rethrow( th ) );
		}
	}


	/**
	 * informed of variable changes.
	 * parameters are the name of the variable, an array variables element index if applicable, and the value.
	 * for changes in scalar variables the index is null, and for unset values the value is null.
	 * only the first change of each variable (and index) in the current scope is recorded.
	 *
	 */
	@Override
	public final void onEvent( String name, String index, TclObject value )
	{
		// only handle if not suppressed, ...
		// locate and store the current value associated with the variable.
		if ( (this.suppressTrace == false) || (this.scopeStack.isEmpty() == true) )
		{
			// Nothing is recorded while suppressed, or when no script scope is open.
			return;
		}

		// Only the top scope is searched. A scalar entry (null index) and element entries of the
		// same name are distinct. The first change per name and index wins, so the earliest
		// recorded value is what endScope writes back.
		final List elements = (List)scopeStack.peek();
		boolean found = false;
		for ( int whichElement=0; whichElement<elements.size(); whichElement++ )
		{
			// find variable name.
			final Assignment	m = (Assignment)elements.get( whichElement );

			// if name matches.
			if ( true == m.name.equals( name ) )
			{
				if ( index == null )
				{
					if ( m.index == null )
					{
						// name matches.
						found = true;
					}
				}
				else if ( (m.index != null) && (true == m.index.equals( index )) )
				{
					// name and index matches.
					found = true;
				}
			}

			if ( true == found )
			{
				break;
			}
		}

		// need to store new level of this variable.
		if ( false == found )
		{
			final Assignment m = new Assignment();
			m.name = name;
			m.index = index;

			// store value in a string.
			if ( null == value )
			{
				// A null value is recorded as "unset", and endScope unsets the variable for it.
				m.value = null;
			}
			else
			{
				m.value = value.toString();
			}

			elements.add( m );
		}

		return;
	}


	/**
	 * unset the value of a variable.
	 *
	 */
	private void unsetVariable( String name, String index )
	{
		// unset value
		try
		{
			// Failures such as unsetting a variable that does not exist are ignored. Like a
			// restored value, the unset is not recorded in the enclosing scope.
			suppressTrace = false;
			interp.unsetVar( name, index, 0 );
			return;
		}
		catch ( final Throwable th )
		{
			return;
		}
		finally
		{
			suppressTrace = true;
		}
	}


	/**
	 * read the values of the specified variables.
	 *
	 */
	private void readVariables( Map vars )
	{
		final Iterator i;

		if ( null == vars )
		{
			return;
		}

		// put only replaces values of existing keys, so iterating the key set stays valid. A
		// missing variable throws from getVariable and leaves earlier keys already updated.
		i = vars.keySet().iterator();
		while( i.hasNext() )
		{
			final String key = (String)i.next();

			vars.put( key, getVariable( key ) );
		}

		return;
	}


	/**
	 * set a variable without recording the change,
	 * discarding any change already recorded for the same name in the current scope.
	 *
	 */
	public final void setVariableWithUndo( String name, String value )
	{
		if ( scopeStack.isEmpty() == false )
		{
			// look for existing item with same name and discard it
			final List elements = (List)scopeStack.peek();
			// Only the first recorded entry with this name is removed, whatever its index.
			for ( int whichElement=0; whichElement<elements.size(); whichElement++ )
			{
				final Assignment m = (Assignment)elements.get( whichElement );

				if ( m.name.equals( name ) == true )
				{
					// if name matches, then remove the change from the list, it is about to be overwritten anyway.
					elements.remove( whichElement );
					break;
				}
			}
		}

		// set variable to replace binding set.
		setVariableQuietly( name, null, value );
	}


	/**
	 * convert a text string into an escaped string to ensure that
	 *  it is only a quoted string.
	 *  currently only '[', ']', '{', and '}' are escaped.
	 *
	 */
	public static String escapeBraces( String text )
	{
		String retVal;

		// Text accepted by Util.isSimple is returned unchanged. Otherwise, for example, a[b]
		// becomes a\[b\].
		if ( Util.isSimple( text ) )
		{
			retVal = text;
		}
		else
		{
			final StringBuilder sb = new StringBuilder();

			for ( int index=0; index<text.length(); index++ )
			{
				final String		c = Character.toString( text.charAt( index ) );

				if ( "[]{}".contains( c ) )
				{
					sb.append( "\\" );
				}

				sb.append( c );
			}

			retVal = sb.toString();
		}

		return( retVal );
	}


	/**
	 * pop the current scope from the scope stack.
	 * when keep is set the recorded values are written back into the interpreter.
	 *
	 */
	private void endScope( boolean keep )
	{
		final List	currentFrame;
		Set			indexedVars = null; // names of array vars with unset elements.

		// The scope is popped whether or not keep is set. Without keep the recorded list is
		// dropped and current values stay.
		currentFrame = (List)scopeStack.pop();

		if ( keep == true )
		{
			// restore variables from the contents of the undo stack.
			// if a value in undo stack is null then the variable was previously unset. if variable has
			// a value, then it has been set to that value.
			for ( int whichElement=0; whichElement<currentFrame.size(); whichElement++ )
			{
				// find variable name.
				final Assignment m = (Assignment)currentFrame.get( whichElement );

				// A null recorded value means the variable was unset. Element names are collected
				// so arrays left empty can be removed below.
				if ( null == m.value )
				{
					// unset the variable.
					unsetVariable( m.name, m.index );

					if ( null != m.index )
					{
						// if unsetting an element from an indexed variable collect the name into
						// a set to cleanup later if there is no element left at exit time.
						if ( null == indexedVars )
						{
							indexedVars = new HashSet();
						}

						indexedVars.add( m.name );
					}
				}
				else
				{
					// reassign the variable.
					setVariableQuietly( m.name, m.index, m.value );
				}
			}
		}

		// if there was anything cleanup the indexed variables that no longer have any elements.
		if ( null != indexedVars )
		{
			// for each variable named in the index set check for the presence of an element in the remaining scopes before deleting.
			for ( final Iterator li = indexedVars.iterator(); li.hasNext(); )
			{
				final String varName = (String)li.next();
				boolean found = false;

				// After the pop the stack holds only enclosing scopes. A matching name at any
				// level, scalar or element, keeps the array.
				for ( int scope=0; scope<scopeStack.size(); scope++ )
				{
					// for each level of scope.
					final List scopeLevel = (List)scopeStack.get( scope );

					// all scoped variables in this level
					for ( final Iterator i = scopeLevel.iterator(); i.hasNext();  )
					{
						final Assignment m = (Assignment)i.next();

						// if the name matches then we have something.
						if ( true == m.name.equals( varName ) )
						{
							// variable is still needed as there is an element in this scope.
							found = true;
							break;
						}
					}
				}

				// Unsetting with a null index removes the whole array name, so it is only done
				// when the array has no element left.
				if ( (false == found) && (0 == arraySize( varName )) )
				{
					// if no element was found for this variable then unset the variable name to eliminate the empty 'name()' array entry.
					unsetVariable( varName, null );
				}
			}
		}

		return;
	}


	/**
	 * the number of elements of an array variable, 0 when there is none.
	 *
	 */
	private int arraySize( String name )
	{
		try
		{
			final TclObject cmd = TclList.newInstance();
			TclList.append( interp, cmd, TclString.newInstance( "array" ) );
			TclList.append( interp, cmd, TclString.newInstance( "size" ) );
			TclList.append( interp, cmd, TclString.newInstance( name ) );
			interp.eval( cmd, 0 );
			return( Integer.parseInt( interp.getResult().toString() ) );
		}
		catch ( final Throwable th )
		{
			return( 0 );
		}
	}


	// throws a checked exception without declaring it.
	@SuppressWarnings( "unchecked" )
	private static <T extends Throwable> RuntimeException rethrow( Throwable thrown ) throws T
	{
		// The cast is unchecked, so the original throwable is thrown as is. The RuntimeException
		// return type lets callers write "throw rethrow(th)" so the compiler treats the call as
		// ending the method.
		throw( (T)thrown );
	}

    /**
    * A request from a command to end what it is doing; the command's result is then left unset.
    */
    public static class ExExit extends RuntimeException
    {
    }

    public static class ExExecute extends Exception
    {
    	/**
    	 * Re-throw an exception caught in the process of executing a command implemented by the scripting language.
    	 * The script is passed to the exception to enable the caller to identify the script which caused the error
    	 * if there are nested calls into the environment.
    	 *
    	 */
    	public ExExecute( String script, String description )
    	{
    		// The whole script text is part of the message, so long scripts give long messages.
    		super( "executing '" + script + "': " + description );

    		return;
    	}
    }

    public static class ExScriptExecute extends Exception
    {
    	/**
    	 * Re-throw an exception caught in the process of executing a command implemented by the scripting language.
    	 * The context (stack) is passed to the exception to enable the caller to identify the source of the current script call.
    	 *
    	 */
    	public ExScriptExecute( CallStack cxt, String description )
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
    	public ExScriptExecute( CallStack cxt, Throwable cause )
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

    public static class ExSyntax extends Exception
    {
    	public final String getDetail()
    	{
    		return( null );
    	}


    	public final int getPosition()
    	{
    		return( 0 );
    	}


    	public final String getContext()
    	{
    		return( null );
    	}


    	public static String truncate( String value, int maxLength )
    	{
    		String		newValue;


    		// cut value at the specified length
    		newValue = value.substring( 0, maxLength ) + " ... ";

    		return( newValue );
    	}
    }

    /**
     * A TCL error that carries an exception raised by a shell command through the interpreter.
     *
     */
    public static class ExTclPassthrough extends TclException
    {
    	/**
    	 * The wrapped exception is kept in its own field, not passed to TclException, and is read back
    	 * through getWrapped.
    	 */
    	private Throwable cause;

    	// constructor.
    	public ExTclPassthrough( Throwable cause )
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

    public static class TclCmdHandler implements Command
    {
        private Shell shell;

        TclCmdHandler(Shell shell)
        {
            this.shell = shell;
        }

        @Override
        public final void cmdProc(Interp interp, TclObject[] argv) throws TclException
        {
            // argv[0] is the command name. args stays null, not empty, when there are no arguments, so
            // commands must accept null.
            String name = argv[0].toString();
            String[] args = null;

            if(argv.length > 1)
            {
                args = new String[argv.length-1];

                for(int arg = 1; arg < argv.length; arg++)
                {
                    args[arg-1] = argv[arg].toString();
                }
            }

            // An unknown name is raised like any command failure and reaches evalStreamScoped as a
            // passthrough.
            ShellCommand invoke = (ShellCommand)this.shell.commands.get(name);

            if(invoke == null)
                throw new Shell.ExTclPassthrough(new Exception("command '" + name + "' is unknown"));

            // An exit request ends only this command, without setting a result, and the script
            // continues.
            try
            {
                this.shell.interp.setResult( invoke.execute(shell, name, args, shell.out ) );
            }
            catch (Shell.ExExit ex)
            {
                // just ignore the exit request.
            }
            catch (Throwable e)
            {
                throw new Shell.ExTclPassthrough(e);
            }
        }
    }
}
