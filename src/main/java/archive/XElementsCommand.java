/*
 * Shell command that parses the second argument as XML, collects every element matching the path
 * in the first argument, and returns them inside one result element. The call is pushed onto
 * CallTracer and popped in finally, so a failure inside it is reported with the tracer's dump.
 */
package archive;

import arc.shell.Shell;
import arc.xml.XmlDoc;

import java.io.PrintStream;
import java.io.StringReader;
import java.util.Collection;

/**
 * Retrieves all matching elements of the given XML path and returns the result.
 * E.g. xelements <path> <xml>
 */
public final class XElementsCommand implements ShellCommand {

	@Override public final void printHelp(PrintStream out) {
		out.println("Retrieves the elements given by the XML path. "
				+"E.g. 'xelements <xpath> <doc>. The results will be placed within a valid XML document.");
	}

	@Override public final String execute(Shell shell, String cmd, String[] args, PrintStream err) {
		try {
			CallTracer.push("function", "xelements");
			try {
				
				if ( args == null || args.length != 2 )
					throw new Exception("Invalid number of arguments. Expected xelements <path> <doc>"); 
				
				String path = args[0];
				String xml = args[1];

				XmlDoc doc = new XmlDoc();
				try {
					doc.parse(new StringReader(xml));
				} catch ( XmlDoc.ExParseError e ) {
					e.setContext("xelements");
					e.setSource(xml);
					throw e;
				}

				XmlSource writer = new XmlSource();
				
				writer.push("result", (String[]) null);
				
				// A null collection and an empty one both give an empty result element.
				Collection<XmlElement> elements = doc.root().selectElements(path);
				if ( elements != null )
					for ( XmlElement el : elements )
						writer.add(el);
				
				writer.pop();
				return writer.toText();
			} catch ( Throwable t ) {
				String dump = CallTracer.dump();
				// If the tracer has a dump, it becomes the message of a new exception whose cause
				// is the original.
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
