package arc.http;

/**
 *	The variable arguments of a URL could not be parsed.
 */
@SuppressWarnings("serial")
public class HttpRequest$ExVarArgumentSyntax extends Exception {
	/**
	 * Reports which argument failed, its raw text and the underlying cause.
	 */
	public HttpRequest$ExVarArgumentSyntax(String type, String arg, String msg) {
		super("Error in URL arguments. Expected document of the form :variable -name name value, ... for, '"+type+"'. "+
			"Found: '"+arg+"': Cause: "+msg
		);
	}
}
