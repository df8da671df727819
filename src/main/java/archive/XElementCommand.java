/*
 * Shell command that parses the second argument as XML, selects the first element matching the
 * path in the first argument, and returns it wrapped in a result element. Failures are reported
 * with the tracer's dump as their message when one exists, and leave the method unchecked.
 */
package archive;

import arc.shell.Shell;
import arc.xml.XmlDoc;

import java.io.PrintStream;
import java.io.StringReader;

/**
 * Retrieves the first matching element of the given XML path and returns the result.
 * E.g. xelement <path> <xml>
 */
public final class XElementCommand implements ShellCommand {

	@Override public final void printHelp(PrintStream out) {
		out.println("Retrieves the first matching XML element given an XML path. "
				+"E.g. 'xelement <xpath> <doc>'. Returns a valid XML document, "
				+"which may or may not contain the element.");
	}

	@Override public final String execute(Shell shell, String cmd, String[] args, PrintStream err)  {
		try {
			CallTracer.push("function", "xelement");
			try {

				// A null args array, or any count other than two, is rejected.
				if ( args == null || args.length != 2 )
					throw new Exception("Invalid number of arguments. Expected xelement <path> <doc>"); 
				
				String path = args[0];
				String xml = args[1];

				XmlDoc doc = new XmlDoc();
				try {
					doc.parse(new StringReader(xml));
				} catch ( XmlDoc.ExParseError e ) {
					// The parse error is tagged with the command name and the full XML source
					// before it is rethrown.
					e.setContext("xelement");
					e.setSource(xml);
					throw e;
				}

				XmlSource writer = new XmlSource();
				
				writer.push("result", (String[]) null);
				
				XmlElement el = doc.root().selectElement(path, false);
				// With no match, the output is an empty result element, not an error.
				if ( el != null )
					writer.add(el);
				
				writer.pop();
				return writer.toText();
			} catch ( Throwable t ) {
				String dump = CallTracer.dump();
				if ( dump != null ) throw new Exception(dump, t); else throw t;
			} finally { 
				CallTracer.pop();
			}
		} catch ( Throwable t ) {
			throw sneakyThrow(t);
		}
	}

	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T)t;
	}
}
