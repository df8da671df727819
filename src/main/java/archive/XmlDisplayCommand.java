/*
 * Implements xdisplay: parses a single XML string and writes its root as a formatted tree to the
 * command's output stream through TreeDumper, returning no value.
 */
package archive;

import arc.shell.Shell;
import arc.xml.XmlDoc;

import java.io.PrintStream;
import java.io.StringReader;

/////////////////////////////////////////////////////////////////////////////
/////////////////////////////////////////////////////////////////////////////
public final class XmlDisplayCommand implements ShellCommand {
/////////////////////////////////////////////////////////////////////////////
/////////////////////////////////////////////////////////////////////////////
    @Override
    public void printHelp(final PrintStream out)
    {
        out.println("xdisplay: ");
        out.println("\tsynopsis:");
        out.println("\t\tFormats and displays an XML document.");
        out.println();
        out.println("\tusage:");
        out.println("\t\txdisplay <doc>");
    }
/////////////////////////////////////////////////////////////////////////////
/////////////////////////////////////////////////////////////////////////////
    @Override
    public String execute(final Shell shell, final String cmdName,
                          final String[] args, final PrintStream out)
        throws Throwable
    {
        // Exactly one argument, the whole document, is accepted.
        if (args.length != 1) throw new Exception("missing document argument");
        String inData = args[0];

        XmlDoc xml = new XmlDoc();
        // Parse errors propagate as thrown, without the command and input tagging that xadd and
        // xcount add.
        xml.parse(new StringReader(inData));
        TreeDumper dumper = new TreeDumper(out);
        // The output goes straight to out; the command's result is null.
        dumper.writeTree(xml.getRoot());
        return null;
    }
/////////////////////////////////////////////////////////////////////////////
/////////////////////////////////////////////////////////////////////////////
}
