package arc.shell;

public class Shell$ExExecute extends Exception
{
	/**
	 * Re-throw an exception caught in the process of executing a command implemented by the scripting language.
	 * The script is passed to the exception to enable the caller to identify the script which caused the error
	 * if there are nested calls into the environment.
	 *
	 */
	public Shell$ExExecute( String script, String description )
	{
		// The whole script text is part of the message, so long scripts give long messages.
		super( "executing '" + script + "': " + description );

		return;
	}
}
