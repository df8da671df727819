/*
 * Shell command that takes no arguments and prints every certificate the trust store lists as an
 * XML tree rooted at "root".
 */
package archive;

import arc.shell.Shell;
import arc.xml.XmlDocMaker;

import java.io.PrintStream;

public final class TrustListCommand implements ShellCommand {
    private final TrustStoreManager trustStore;

    public TrustListCommand(TrustStoreManager trustStore) {
        this.trustStore = trustStore;
    }

    public final void printHelp(PrintStream out) {
        out.println("trust-list: ");
        out.println("\tsynopsis:");
        out.println("\t\tLists all locally installed secure identities.");
        out.println();
    }

    public final String execute(Shell shell, String command, String[] args, PrintStream out) {
        // Both bounds passed are 0, so the command accepts no arguments.
        Util.checkArgs(command, args, 0, 0);
        XmlDocMaker dm = new XmlDocMaker("root");
        // Unlike the describe command, this writes the store's list through writeCollection
        // directly.
        Util.writeCollection(new DocMakerHandler(dm), trustStore.listCertificates());
        new TreeDumper(out).writeTree(dm.build());
        return null;
    }
}
