/*
 * Shell command that prints every product info property as a name and value line, then a blank
 * line, and returns an empty string.
 */
package archive;

import arc.shell.Shell;

import java.io.PrintStream;
import java.util.Iterator;

public final class VersionCommand implements ShellCommand {
    public VersionCommand() {
    }

    public final void printHelp(PrintStream out) {
        out.println("help: version");
        out.println("\tsynopsis:");
        out.println("\t\tDisplay information about the version of this aterm.");
        out.println();
    }

    public final String execute(Shell shell, String command, String[] args, PrintStream out) {
        // dump out the product info
        ProductInfo info = ProductInfo.getInstance();
        Iterator keys = info.getKeys().iterator();
        while (keys.hasNext()) {
            final String PRE = "";
            String name = (String) keys.next();
            String value = info.getProperty(name);
            StringBuilder sb = new StringBuilder(PRE);
            // A null key prints as an empty name.
            if (name == null)
                name = "";
            sb.append(name);
            sb.append(" ");
            // Pads the name with spaces to 32 characters so values line up: "version" plus one
            // space is 8, padded to 32, so the value starts at column 33. Longer names keep only
            // the one space.
            while (sb.length() < PRE.length() + 32)
                sb.append(" ");
            sb.append(value);
            out.println(sb.toString());
        }
        out.println();
        return "";
    }
}
