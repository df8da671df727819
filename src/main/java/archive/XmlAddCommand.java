/*
 * Implements xadd: parses two XML strings, picks a base element in the first (its root, or the
 * element found by selectElement with the given path), appends the children of the second
 * document's root to it and returns the first document as a string. The work runs between a
 * CallTracer push and pop, and any failure is rethrown wrapped in a new Exception carrying the
 * tracer's dump when that dump is not null.
 */
package archive;

import arc.shell.Shell;
import arc.xml.XmlDoc;

import java.io.PrintStream;
import java.io.StringReader;

/////////////////////////////////////////////////////////////////////////////
/////////////////////////////////////////////////////////////////////////////
public final class XmlAddCommand implements ShellCommand {
/////////////////////////////////////////////////////////////////////////////
/////////////////////////////////////////////////////////////////////////////
    @Override
    public void printHelp(final PrintStream out)
    {
        out.println("Combines (adds) the output of two XML documents. " +
                    "E.g. 'xadd <doc 1> <doc 2> [<path>]'. If the path " +
                    "is specified, then doc 2 is added at the given " +
                    "path (the path is created if necessary).");
    }
/////////////////////////////////////////////////////////////////////////////
/////////////////////////////////////////////////////////////////////////////
    @Override
    public String execute(final Shell shell, final String cmdName,
                          final String[] args, final PrintStream out)
        throws Throwable
    {
        // Pushed before the try so that the finally's pop always pairs with it.
        CallTracer.push("function", "xadd");
        try {
            if (args == null || args.length < 2 || args.length > 3) {
                throw new Exception("Invalid number of arguments. " +
                                    "Expected xadd <doc 1> <doc 2> " +
                                    "[<path>]");
            }
            String inData1 = args[0];
            String inData2 = args[1];
            String path = null;
            if (args.length == 3) path = args[2];

            XmlDoc xml1 = new XmlDoc();
            try { xml1.parse(new StringReader(inData1)); }
            catch (XmlDoc.ExParseError ex) {
                // A parse error is tagged with the command and the offending input before being
                // passed on.
                ex.setCommand("xadd");
                ex.setInput(inData1);
                throw ex;
            }
            XmlDoc xml2 = new XmlDoc();
            try { xml2.parse(new StringReader(inData2)); }
            catch (XmlDoc.ExParseError ex) {
                ex.setCommand("xadd");
                ex.setInput(inData2);
                throw ex;
            }

            XmlElement baseElement;
            if (path == null) baseElement = xml1.getRoot();
            else {
                // selectElement is called with true, and a null result still ends the command with
                // an error.
                baseElement = xml1.getRoot().selectElement(path, true);
                if (baseElement == null) {
                    throw new Exception("Cannot find base XML node for path '" +
                                        path + "'");
                }
            }
            // Only the children of the second root are appended, not the root element itself.
            baseElement.appendChildrenOf(xml2.getRoot());
            return xml1.toString();
        }
        catch (Throwable t) {
            // The dump is taken here, before the finally pops this command's entry.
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
