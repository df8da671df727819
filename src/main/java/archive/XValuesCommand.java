/*
 * Implements xvalues: selects every value that matches a path in the parsed document and joins
 * them into one string with a separator, which is a single space by default.
 */
package archive;

import arc.shell.Shell;
import arc.xml.XmlDoc;
import arc.xml.XmlDoc.ExParseError;

import java.io.PrintStream;
import java.io.StringReader;
import java.util.Collection;

public final class XValuesCommand implements ShellCommand {

    @Override
    public void printHelp(PrintStream pw) {
        pw.println("Returns the values of an XML element or attribute given an XML path. "
                        + "E.g. 'xvalues <xpath> <doc> [<separator>]'. The optional separator (defaults to a space) "
                        + "is used to separate the values.");
    }

    @Override
    public String execute(Shell shell, String name, String[] args, PrintStream err)
                    throws Throwable {
        {CallTracer.push("function", "xvalues");
        try {
            if( args == null || args.length < 2 || args.length > 3 )
                throw new Exception("Invalid number of arguments. Expected xvalues <path> <doc> [<separator>]" );

            String query = args[0];
            String xml = args[1];
            // A third argument replaces the default space separator, even when that argument is an
            // empty string.
            String fs = args.length == 3 ? args[2] : " ";

            XmlDoc doc = new XmlDoc();
            try { doc.parse(new StringReader(xml)); } catch( ExParseError x ) { x.setCommand("xvalues"); x.setDocument(xml); throw x; }

            // f marks the first value so that the separator goes only between values; for values
            // a, b and c with separator "," the result is "a,b,c".
            boolean f = true;
            String value = "";
            Collection<String> values = doc.getRoot().selectValues(query);

            // A null selection yields the empty string, and so does an empty one.
            if( values != null ) {
                for( String v: values ) {
                    if( f ) f = false; else value += fs;
                    value += v;
                }
            }

            return value;
        }
        catch( Throwable e ) { String msg = CallTracer.dump(); if( msg == null ) throw e; throw new Exception(msg, e); }
        finally { CallTracer.pop(); }}
    }
}
