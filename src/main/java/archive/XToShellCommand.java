/*
 * Implements xtoshell: parses an XML document, dumps its tree in shell syntax through a
 * ShellSyntaxWriter into a byte buffer, and returns the buffer as a UTF-8 string.
 */
package archive;

import arc.shell.Shell;
import arc.xml.XmlDoc;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.Charset;

public final class XToShellCommand implements ShellCommand {

    @Override
    public void printHelp(PrintStream pw) {
        pw.println("xtoshell: ");
        pw.println("\tsynopsis:");
        pw.println("\t\tConverts and XML document to shell syntax");
        pw.println();
        pw.println("\tusage:");
        pw.println("\t\txtoshell <doc>");
    }

    @Override
    public String execute(Shell shell, String name, String[] args, PrintStream err)
                    throws Exception {

        if( args == null || args.length != 1 )
            throw new Exception("missing document argument");

        String xml = args[0];
        XmlDoc doc = new XmlDoc();
        doc.parse(new StringReader(xml));

        // The input length only sets the initial capacity; the buffer grows as needed.
        ByteArrayOutputStream out = new ByteArrayOutputStream(xml.length());
        TreeDumper f = new ShellSyntaxWriter(this, out);
        // Children are bracketed by spaced angle brackets, the form shown in xnew's help text.
        f.open = " < ";
        f.close = " > ";
        f.indent = null;

        f.writeTree(doc.getRoot());
        return new String(out.toByteArray(), Charset.forName("UTF-8"));
    }
}
