/*
 * Implements xremove: parses the document, selects one node by path, detaches it from its parent,
 * and returns the modified document as text.
 */
package archive;

import arc.shell.Shell;
import arc.xml.XmlDoc;
import arc.xml.XmlDoc.ExParseError;

import java.io.PrintStream;

public final class XRemoveCommand implements ShellCommand {

    @Override
    public void printHelp(PrintStream pw) {
        pw.println("Removes a node from an XML document. "
                        + "E.g. 'xremove <xpath> <doc>' Returns the modified document.");
    }

    @Override
    public String execute(Shell shell, String name, String[] args, PrintStream err)
                    throws Throwable {
        {CallTracer.push("function", "xremove");
        try {
            if( args == null || args.length != 2 )
                throw new Exception("Invalid number of arguments. Expected xremove <path> <doc>" );

            String query = args[0];
            String xml = args[1];

            XmlDoc doc = new XmlDoc();
            // Unlike several sibling commands, this parses the text directly rather than through a
            // StringReader; parse errors are tagged with the command and the document.
            try { doc.parse(xml); } catch( ExParseError x ) { x.setCommand("xremove"); x.setDocument(xml); throw x; }

            AbstractAttribute entity = doc.getRoot().selectNode(query);

            // A path that matches nothing is an error here, and the error message quotes the whole
            // document.
            if( entity == null )
                throw new Exception("Node " + query + " not found in document: " + xml);

            // The selected node's getParent result serves as the parent from which it is removed.
            XmlElement parent = entity.getParent();

            // A selected element is removed as a child; any other selected node is treated as an
            // attribute of the parent.
            if( entity instanceof XmlElement )
                parent.removeChild((XmlElement)entity);
            else
                parent.removeAttribute((Attribute)entity);

            return doc.toString();
        }
        catch( Throwable e ) { String msg = CallTracer.dump(); if( msg == null ) throw e; throw new Exception(msg, e); }
        finally { CallTracer.pop(); }}
    }
}
