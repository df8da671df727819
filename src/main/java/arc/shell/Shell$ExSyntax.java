package arc.shell;

public class Shell$ExSyntax extends Exception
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
