package archive;

import arc.shell.Shell;
import arc.xml.XmlDoc;

import java.io.PrintStream;
import java.io.StringReader;

/** Returns a string form of the boolean condition as to whether or not the given
 * xml path exists in the given xml document. E.g. xexists <path> <xml> */
public final class XExistsCommand implements ShellCommand {

	@Override public final void printHelp(PrintStream out) {
		out.println("Returns true if the given path exists and false if not.");
	}

	@Override public final String execute(Shell shell, String cmd, String[] args, PrintStream err) {
		try {
			CallTracer.push("function", "xexists");
			try {
				
				if ( args == null || args.length != 2 )
					throw new Exception("Invalid number of arguments. Expected xexists <path> <doc>"); 
				
				String path = args[0];
				String xml = args[1];

				XmlDoc doc = new XmlDoc();
				try {
					doc.parse(new StringReader(xml));
				} catch ( XmlDoc.ExParseError e ) {
					// Tags the parse error with this command and its input before rethrowing.
					e.setContext("xexists");
					e.setSource(xml);
					throw e;
				}

				// The answer is the text "1" or "0", not "true" or "false", whatever the help text
				// says.
				return (doc.root().selectNode(path) != null ? "1" : "0");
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
