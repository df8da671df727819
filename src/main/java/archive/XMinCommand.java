/*
 * Implements the xmin shell function: it parses the XML argument, selects every value that matches
 * the path, and returns the smallest by Util.compareNumbersOrText, or "undefined" when the
 * selection is null.
 */
package archive;

import arc.shell.Shell;
import arc.xml.XmlDoc;
import arc.xml.XmlDoc.ExParseError;

import java.io.PrintStream;
import java.io.StringReader;
import java.util.Collection;

public final class XMinCommand implements ShellCommand {

    @Override
    public void printHelp(PrintStream pw) {
        pw.println("Returns the minimum value given an XML path. "
                        + "E.g. 'xmin <xpath> <doc>'. Returns 'undefined' if no matching values found.");
    }

    @Override
    public String execute(Shell shell, String name, String[] args, PrintStream err)
                    throws Throwable {
        {CallTracer.push("function", "xmin");
        // CallTracer is pushed before the try and popped in finally on every exit; a failure is
        // rethrown as it is when dump yields no message, and is otherwise wrapped in an Exception
        // that carries that message.
        try {
            if( args == null || args.length != 2 )
                throw new Exception("Invalid number of arguments. Expected xmin <path> <doc>" );

            String query = args[0];
            String xml = args[1];

            XmlDoc doc = new XmlDoc();
            // Parse errors are tagged with the command name and the offending text before they are
            // rethrown.
            try { doc.parse(new StringReader(xml)); } catch( ExParseError x ) { x.setCommand("xmin"); x.setDocument(xml); throw x; }

            Collection<String> values = doc.getRoot().selectValues(query);
            if( values == null )
                return "undefined";

            String min = null;

            // Numbers are compared as numbers, other values as text; the first value seeds the
            // minimum.
            for( String v: values ) {
                if( min == null )
                    min = v;
                else if( Util.compareNumbersOrText(v, min) < 0 )
                    min = v;
            }
            // An empty selection leaves min null, so null is returned rather than "undefined".
            return min;
        }
        catch( Throwable e ) { String msg = CallTracer.dump(); if( msg == null ) throw e; throw new Exception(msg, e); }
        finally { CallTracer.pop(); }}
    }
}
