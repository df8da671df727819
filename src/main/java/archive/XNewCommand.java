/*
 * Implements xnew: builds a document rooted at a "result" element, fills it from arguments written
 * in shell syntax, and returns the serialized text.
 */
package archive;

import arc.shell.Shell;
import arc.shell.ShellSyntax;

import java.io.PrintStream;
import java.util.List;

public final class XNewCommand implements ShellCommand {

    @Override
    public void printHelp(PrintStream pw) {
        pw.println("Creates an XML document. E.g. 'xnew [:element -attribute aa value < :element value >]' creates a new document. "
                        + "'xnew' takes an optional XML document specified using \"shell\" syntax.");
    }

    @Override
    public String execute(Shell shell, String name, String[] args, PrintStream err)
                    throws Exception {
        XmlSource xs = new XmlSource();
        xs.startTag("result", (String[])null);

        // With no arguments the document is an empty "result" element.
        if (args != null && args.length > 0) {
            // All arguments from index 0 are parsed together into one node list, with ShellSyntax
            // applying substitution.
            List<Object> t = ShellSyntax.parseArgsSubstituted(args, 0, null);
            XmlElement e = null;
            if (t != null) {
                // The parsed nodes are attached to a separate "result" element, which writeNode
                // then writes after the root's start tag.
                e = new XmlElement("result");
                ShellSyntax.addElements(e, t);
            }

            xs.writeNode(e, false);
        }

        // toText leaves open elements open, so the root is ended here.
        xs.endElement();
        return xs.toText();
    }
}
