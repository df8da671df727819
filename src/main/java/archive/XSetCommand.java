/*
 * Implements xset: parses the document, finds one element or attribute by path, replaces its
 * value, and returns the re-serialized document.
 */
package archive;

import arc.shell.Shell;
import arc.xml.XmlDoc;
import arc.xml.XmlDoc.ExParseError;

import java.io.PrintStream;

public final class XSetCommand implements ShellCommand {

    @Override
    public void printHelp(PrintStream pw) {
        pw.println("Changes the value of an existing node on an XML document. "
                        + "E.g. 'xset <xpath> <doc> <value>' Returns the modified document.");
    }

    @Override
    public String execute(Shell shell, String name, String[] args, PrintStream err)
                    throws Throwable {
        {CallTracer.push("function", "xset");
        try {
            // Takes exactly three arguments, in this order: path, document, new value.
            if( args == null || args.length != 3 )
                throw new Exception("Invalid number of arguments. Expected xset <path> <doc> <value>" );

            String query = args[0];
            String xml = args[1];
            String value = args[2];

            XmlDoc doc = new XmlDoc();
            try { doc.parse(xml); } catch( ExParseError x ) { x.setCommand("xset"); x.setDocument(xml); throw x; }

            AbstractAttribute entity = doc.getRoot().selectNode(query);

            // Only existing nodes can be changed; a path with no match is an error that quotes the
            // whole document.
            if( entity == null )
                throw new Exception("Node " + query + " not found in document: " + xml);

            // The same call serves both elements and attributes, because selectNode returns their
            // common AbstractAttribute type.
            entity.setValue(value);

            return doc.toString();
        }
        catch( Throwable e ) { String msg = CallTracer.dump(); if( msg == null ) throw e; throw new Exception(msg, e); }
        finally { CallTracer.pop(); }}
    }
}
