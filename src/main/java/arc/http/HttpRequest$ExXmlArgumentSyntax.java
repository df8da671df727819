package arc.http;

@SuppressWarnings("serial")
public class HttpRequest$ExXmlArgumentSyntax extends Exception {
	/**
	 * Wraps a failed XML parse of a URL argument with its raw text.
	 */
	public HttpRequest$ExXmlArgumentSyntax(String type, String arg, String msg) {
		super("Error in URL arguments. Expected valid XML for argument named, '"+type+"'. "+
			"Found: '"+arg+"': Cause: "+msg
		);
	}
}
