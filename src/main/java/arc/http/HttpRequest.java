package arc.http;

import archive.BoundedInputStream;
import archive.ChunkedInputStream;
import archive.CountingInputStream;
import archive.ElementDefinition;
import archive.HeaderTable;
import archive.HeaderEntry;
import archive.LineReader;
import archive.MetaInputStream;
import net.sf.saxon.expr.PathMap;
import archive.Size;
import archive.SplitPart;
import archive.StringType;
import archive.Util;
import archive.UrlCodec;
import archive.XmlElement;
import arc.xml.XmlDoc;
import arc.xml.XmlDocDefinition;
import lombok.SneakyThrows;

import java.io.InputStream;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Represents a request received by the HTTP server. Including any arguments
 * provided via VARS, SARGS, or XARGS.
 */
public final class HttpRequest extends HeaderTable {

	//------------------------------------------------------------------------
	//	META DATA
	//------------------------------------------------------------------------

	/**
	 * @param method	The HTTP method. E.g. GET or POST
	 * @param url		The url component of the request string
	 * @param version	The HTTP version component of the request string
	 * @param headers	The headers sent with the request.
	 * @param in		The input stream from which to read the body content
	 */
	public HttpRequest( int method, int flags, String url, String version, Size size, List headers, LineReader in ) throws MalformedURLException {
		super(size, headers);

		inputStream_ = in.input;
		// -1 marks the body as not yet measured; initBodyLength sets the real length on first use.
		contentRemaining_ = -1;

		// Runs at most once; the loop exists only so break can skip to storing the URL.
		while ( true ) {
			// handle protocol-qualified URLs into unqualified ones
			if ( url == null ) break;
			int urlStart = url.indexOf(":/");
			int queryStart = url.indexOf('?');
			if(urlStart != -1 && ((queryStart == -1)||(urlStart < queryStart))){
				URL urlUrl = new URL(url);
				url = urlUrl.getFile();
			}

			// separate the query string (PREQUERY), if there is one
			Collection params = null;
			int qsi = url.indexOf('?');
			if(qsi != -1){
				String query = url.substring(qsi+1, url.length()); // +1 to jump past the '?'
				url = url.substring(0, qsi);
				params = UrlCodec.splitParams(query, '&');
			}

			// now do POSTQUERY and PREQUERY
			if ( params == null || params.size() == 0 ) {
				// no query string , or nothing after the ?
				xmlArgs_ = null;
				params_ = null;
				rawParams_ = null;
			} else {
				// applyArgs may replace the URL, e.g. with a ::processor value.
				url = applyArgs(params, url);
			}
			break;
		}
		// A null url is stored as null.
		url_ = url;

	}


	/**
	 * @return The URL followed by the query parameters
	 */
	@Override
	public final String toString() {
		return (new StringBuilder())
			.append(url_)
			.append(" ")
			.append(formatParams())
			.toString();
	}

	/**
	 * Formats as "[k1=v1, k2=v2]"; the order follows the HashMap and is not fixed.
	 */
	private String formatParams() {
		if ( params_ == null ) return "";
		String s = "[";
		boolean first = true;
		for ( Iterator i = params_.keySet().iterator(); i.hasNext(); ) {
			String k = (String)i.next();
			String v = (String)params_.get(k);
			if ( first ) {
				first = false;
			} else {
				s += ", ";
			}
			s += k+"="+v;
		}
		s += "]";
		return s;
	}


	//------------------------------------------------------------------------
	//	CONTENT
	//------------------------------------------------------------------------

	public final boolean hasContent() {

		// check if the body stream has been opened yet
		if ( bodyState_ != -1 ) return false;

		// A chunked body reports Long.MAX_VALUE here, so it counts as having content.
		initBodyLength();
		return ( contentRemaining_ > 0 );

	}

	public final String getContentType() {
		return getHeader("Content-Type");
	}

	/**
	 * A missing, unparsable or Long.MAX_VALUE length all return -1.
	 */
	public final long getContentLength() {

		String header = getHeader("Content-Length");
		if ( header == null ) return -1;

		try {
			long contentLength = Long.parseLong(header);
			if ( contentLength != Long.MAX_VALUE ) {
				return contentLength;
			} else {
				return -1;
			}
		} catch ( Throwable t ) {
			return -1;
		}

	}

	public final String getCharset() {

		String contentType = getContentType();
		if ( contentType == null ) return null;

		// try to extract the charset
		int cpos = contentType.indexOf("charset=");
		if ( cpos == -1 ) return null;
		// 8 is the length of "charset="; for "text/html; charset=utf-8; x" the result is "utf-8".
		String charset = contentType.substring(cpos+8);
		int semi = charset.indexOf(';');
		if ( semi == -1 ) {
			return charset;
		} else {
			return charset.substring(0, semi);
		}

	}

	public final MetaInputStream getBody() {

		// Only state -1 allows a body to be opened.
		if ( bodyState_ != -1 ) return null;

		// start reading
		if ( initBodyLength() && !unknownLength_ ) {

			// A declared length of zero yields no stream.
			if ( contentRemaining_ == 0 ) return null;
			long contentLength;
			contentLength = contentRemaining_;
			bodyReader_ = new BoundedInputStream(inputStream_, contentLength);
			String contentType = getContentType();
			bodyReader_.setName(contentType);

			// Leaves contentRemaining_ at 0, marking the whole declared length as consumed.
			contentRemaining_ -= contentLength;

		} else {

			// no bounding, is this a chunk-encoded stream?
			String transferEncoding = getHeader("Transfer-Encoding");
			if ( transferEncoding == null ) return null;
			if ( !transferEncoding.equalsIgnoreCase("chunked") ) return null;

			// The counting wrapper tracks bytes read because a chunked body has no declared
			// length.
			bodyReader_ = new CountingInputStream(new ChunkedInputStream(inputStream_));
			String contentType = getContentType();
			bodyReader_.setName(contentType);

		}

		return bodyReader_;
	}

	/**
	 * Returns true if the body length is known or the body is chunked. Throws
	 * NumberFormatException for a malformed Content-Length.
	 */
	private boolean initBodyLength() {

		// Once a length is found unknown, later calls return false at once, so getBody then takes
		// the chunked branch.
		if ( contentRemaining_ == Long.MAX_VALUE && unknownLength_ ) return false;

		// start reading
		if ( contentRemaining_ == -1 ) {

			// get content length
			String cl = getHeader("Content-Length");
			if ( cl == null ) {

				// chunked streams get a length of max long
				String transferEncoding = getHeader("Transfer-Encoding");
				if ( transferEncoding != null && transferEncoding.equalsIgnoreCase("chunked") ) {
					contentRemaining_ = Long.MAX_VALUE;
					unknownLength_ = true;
					return true;
				} else {
					return false;
				}

			} else {

				contentRemaining_ = Long.parseLong(cl);
				if ( contentRemaining_ == Long.MAX_VALUE ) {
					unknownLength_ = true;
				}

			}

		}

		return true;
	}


	//------------------------------------------------------------------------
	//	RESPONSE & ARGUMENTS
	//------------------------------------------------------------------------

	private static XmlElement parseXmlArgs(String type, String xml) throws HttpRequest.ExXmlArgumentSyntax {
		if(xml == null){
			return null;
		}
		try {
			XmlDoc xmlDoc = new XmlDoc();
			xmlDoc.parse(new StringReader(xml));
			return xmlDoc.root();
		} catch ( Throwable t ) {
			// Any parse failure, including an empty document, is reported with the raw argument
			// text.
			throw new HttpRequest.ExXmlArgumentSyntax(type, xml, t.getMessage());
		}
	}

	private static XmlElement unsupportedShellArgs() {
		throw new RuntimeException("Using shell arguments in HTML not currently supported");
	}

	@SneakyThrows
	private String applyArgs(Collection params, String url) {
		// Returns null for empty params, which the constructor then stores as the URL.
		if ( Util.isEmpty(params) ) return null;
		for ( Iterator i = params.iterator(); i.hasNext(); ) {

			HeaderEntry pair = (HeaderEntry)i.next();

			// shell arguments
			if ( pair.getKey().equalsIgnoreCase("::sargs") ) {

				// ::sargs and ::xargs share xmlArgs_, so only one of them may appear, and only
				// once.
				if ( xmlArgs_ != null ) throw new Exception("A ::sargs variable can only be set once.");
				pair.getValue();
				xmlArgs_ = unsupportedShellArgs();

				// XML arguments
			} else if ( pair.getKey().equalsIgnoreCase("::xargs") ) {

				if ( xmlArgs_ != null ) throw new Exception("An ::xargs variable can only be set once.");
				xmlArgs_ = parseXmlArgs("::xargs", pair.getValue());

				// response processor
			} else if ( pair.getKey().equalsIgnoreCase("::response") ) {

				responseMode_ = pair.getValue();
				// "referrer" is taken from the Referer header and may be null if it is absent.
				if ( responseMode_.equalsIgnoreCase("referrer") ) {
					responseMode_ = getHeader("Referer");
				}

				// data processor
			} else if ( pair.getKey().equalsIgnoreCase("::processor") ) {

				// save the original query string (prequery) as a variable
				if ( params_ == null ) {
					params_ = new HashMap(params.size());
					rawParams_ = new HashMap(params.size());
				}
				// The pre-processor URL is kept as the "referrer" parameter before the URL is
				// redirected.
				params_.put("referrer", url);
				rawParams_.put("referrer", url);
				// change the url to be the processor
				url = pair.getValue();

				// XML variables
			} else if ( pair.getKey().equalsIgnoreCase("::xvars") ) {

				applyVarArgs("::xvars", pair.getValue(), parseXmlArgs("::xvars", pair.getValue()));

				// shell variables
			} else if ( pair.getKey().equalsIgnoreCase("::svars") ) {

				String var = pair.getValue();
				pair.getValue();
				applyVarArgs("::svars", var, unsupportedShellArgs());

				// a standard argument pair
			} else {

				// Save the original unqued query (postquery). Everything before
				// this stays unchanged (prequery).
				if ( params_ == null ) {
					params_ = new HashMap(params.size());
					rawParams_ = new HashMap(params.size());
				}
				// Keys are lowercased here, so "Id" and "id" merge into one entry.
				String currentValue = (String)params_.get(pair.getKey().toLowerCase());
				params_.put(pair.getKey().toLowerCase(), multipleValues(currentValue, pair.getValue()));
				
				String v = (String)rawParams_.get(pair.getKey());
				// Raw keys keep their case but receive the value merged under the lowercased key.
				rawParams_.put(pair.getKey(), multipleValues(currentValue, pair.getValue()));
				
			}
		}
		return url;
	}
	
	//handles cases where multiple inputs have the same id
	private static String multipleValues(String currentValue, String newValue) {
		// Repeated keys join with ", ", so a=1&a=2 gives "1, 2".
		if (currentValue == null) return newValue;
		return currentValue+", "+newValue;	
	}

	/**
	 * Validation and extraction errors are all reported as ExVarArgumentSyntax with the source
	 * text.
	 */
	private void applyVarArgs(String type, String src, XmlElement xml) throws HttpRequest.ExVarArgumentSyntax {
		try {

			// validate the structure
			argDefinition.validate(xml);

			// children are variables
			List vars = xml.children;
			if ( vars == null || vars.size() == 0 ) return;

			if ( params_ == null ) {
				params_ = new HashMap(vars.size());
				rawParams_ = new HashMap(vars.size());
			}

			for ( int i = 0; i < vars.size(); ++i ) {
				XmlElement var = (XmlElement)vars.get(i);
				// A later var with the same name replaces the earlier one rather than joining to
				// it.
				params_.put(var.selectText("@name").toLowerCase(), var.getValueAs(null));
				rawParams_.put(var.selectText("@name"), var.getValueAs(null));
			}
		} catch ( Throwable t ) {
			throw new HttpRequest.ExVarArgumentSyntax(type, src, t.getMessage());
		}

	}

	//------------------------------------------------------------------------
	//	DATA
	//------------------------------------------------------------------------

	private String url_;

	/**
	 * A list of document args. Null if there are none.
	 * For dynamic responses only.
	 */
	private XmlElement xmlArgs_ = null;

	/**
	 * A list of query string pairs. Null if there are none.
	 * For dynamic responses only.
	 */
	private Map params_ = null;
	private Map rawParams_ = null;

	private InputStream inputStream_;

	/**
	 * The number of bytes in the content block remaining to be read. A
	 * value of -1 indicates the stream has not been started. A value
	 * of Long.MAX_VALUE indicates that the content is a chunk stream.
	 * Chunk streams are always "unknown length".
	 */
	private long contentRemaining_;

	private boolean unknownLength_ = false;

	/**
	 * Non-null if there is data used by the response processor.
	 * For dynamic responses only.
	 */
	private String responseMode_ = null;
	private MetaInputStream bodyReader_ = null;
	private PathMap pendingResponse_ = null;
	private int bodyState_ = -1;

	private static XmlDocDefinition argDefinition = new XmlDocDefinition();
	static {
		// Any number of var elements, each requiring a name attribute.
		ElementDefinition varDef = new ElementDefinition(
			"var", StringType.INSTANCE, "A variable", 0, Integer.MAX_VALUE
		);
		varDef.addAttribute(new SplitPart("name", StringType.INSTANCE, "The name of the variable", 1));
		argDefinition.addElement(varDef);
	}

    @SuppressWarnings("serial")
    public static class ExShellArgumentSyntax extends Exception {}

    /**
     *	The variable arguments of a URL could not be parsed.
     */
    @SuppressWarnings("serial")
    public static class ExVarArgumentSyntax extends Exception {
    	/**
    	 * Reports which argument failed, its raw text and the underlying cause.
    	 */
    	public ExVarArgumentSyntax(String type, String arg, String msg) {
    		super("Error in URL arguments. Expected document of the form :variable -name name value, ... for, '"+type+"'. "+
    			"Found: '"+arg+"': Cause: "+msg
    		);
    	}
    }

    @SuppressWarnings("serial")
    public static class ExXmlArgumentSyntax extends Exception {
    	/**
    	 * Wraps a failed XML parse of a URL argument with its raw text.
    	 */
    	public ExXmlArgumentSyntax(String type, String arg, String msg) {
    		super("Error in URL arguments. Expected valid XML for argument named, '"+type+"'. "+
    			"Found: '"+arg+"': Cause: "+msg
    		);
    	}
    }
}
