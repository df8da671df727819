package arc.shell;

public class ShellSyntax$ExSyntax extends Exception
{
	public ShellSyntax$ExSyntax( String src, int offset, String detail )
	{
		// Shows the source only up to offset, which must not exceed its length or substring
		// throws.
		super( "syntax error in arguments '" + src.substring( 0, offset ) + " ... " + "' :" + detail );
		return;
	}
}
