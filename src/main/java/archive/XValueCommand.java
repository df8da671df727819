/*
 * Implements xvalue: parses the XML argument and returns the text that selectText finds at the
 * given path under the root element.
 */
package archive;

import arc.shell.Shell;
import arc.xml.XmlDoc;
import arc.xml.XmlDoc.ExParseError;

import java.io.PrintStream;
import java.io.StringReader;

public final class XValueCommand implements ShellCommand {

    @Override
    public void printHelp(PrintStream pw) {
        pw.println("Retrieves the value of an XML element or attribute given an XML path. "
                        + "E.g. 'xvalue <xpath> <doc>' Returns an empty string if not found.");
    }

    @Override
    public String execute(Shell shell, String name, String[] args, PrintStream err)
                    throws Throwable {
        {CallTracer.push("function", "xvalue");
        try {
            // Takes exactly two arguments, path and then document; any other count fails before
            // parsing starts.
            if( args == null || args.length != 2 )
                throw new Exception("Invalid number of arguments. Expected xvalue <path> <doc>" );

            String query = args[0];
            String xml = args[1];

            XmlDoc doc = new XmlDoc();
            // Parse errors are annotated with the command name and the source text, so the caller
            // can see which document failed.
            try { doc.parse(new StringReader(xml)); } catch( ExParseError x ) { x.setCommand("xvalue"); x.setDocument(xml); throw x; }

            // The path is evaluated against the root element returned by getRoot.
            return doc.getRoot().selectText(query);
        }
        catch( Throwable e ) { String msg = CallTracer.dump(); if( msg == null ) throw e; throw new Exception(msg, e); }
        finally { CallTracer.pop(); }}
    }
}
