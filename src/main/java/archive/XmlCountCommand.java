/*
 * Implements xcount: parses one XML string and returns, as decimal text, the number of nodes that
 * countNodes finds under its root for the given path. It shares xadd's CallTracer push/pop and its
 * wrapping of failures with the tracer dump.
 */
package archive;

import arc.shell.Shell;
import arc.xml.XmlDoc;

import java.io.PrintStream;
import java.io.StringReader;

/////////////////////////////////////////////////////////////////////////////
/////////////////////////////////////////////////////////////////////////////
public final class XmlCountCommand implements ShellCommand {
/////////////////////////////////////////////////////////////////////////////
/////////////////////////////////////////////////////////////////////////////
    @Override
    public void printHelp(final PrintStream out)
    {
        out.println("Counts the number of elements given an XML path. " +
                    "E.g. 'xcount <xpath> <doc>'");
    }
/////////////////////////////////////////////////////////////////////////////
/////////////////////////////////////////////////////////////////////////////
    @Override
    public String execute(final Shell shell, final String cmdName,
                          final String[] args, final PrintStream out)
        throws Throwable
    {
        // Pushed before the try so the finally pop stays paired with it.
        CallTracer.push("function", "xcount");
        try {
            if (args == null || args.length != 2) {
                throw new Exception("Invalid number of arguments. " +
                                    "Expected xcount <path> <doc>");
            }
            // The path comes first and the document second, the reverse of xadd's order.
            String xpath = args[0];
            String inData = args[1];

            XmlDoc xml = new XmlDoc();
            try { xml.parse(new StringReader(inData)); }
            catch (XmlDoc.ExParseError ex) {
                // The parse error is tagged with this command and its input before it propagates.
                ex.setCommand("xcount");
                ex.setInput(inData);
                throw ex;
            }

            // The count is returned as a string, e.g. 3 becomes "3".
            int count = xml.getRoot().countNodes(xpath);
            return String.valueOf(count);
        }
        catch (Throwable t) {
            // When the tracer has a dump, it becomes the message of a new Exception wrapping the
            // failure.
            String msg = CallTracer.dump();
            if (msg != null) throw new Exception(msg, t);
            throw t;
        }
        finally {
            CallTracer.pop();
        }
    }
/////////////////////////////////////////////////////////////////////////////
/////////////////////////////////////////////////////////////////////////////
}
