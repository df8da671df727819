/*
 * Prints every identity the key store returns as an indented tree, built by writing the collection
 * into an XML document maker and dumping the finished document.
 */
package archive;

import arc.shell.Shell;
import arc.xml.XmlDocMaker;

import java.io.PrintStream;

public final class IdentityListCommand implements ShellCommand {

    private final KeyStoreIdentities store;

    public IdentityListCommand(KeyStoreIdentities store) {
        this.store = store;
    }

    @Override public final void printHelp(PrintStream out) {
        out.println("identity-list: ");
	out.println("\tsynopsis:");
	out.println("\t\tLists all locally installed secure identities.");
	out.println();
    }

    @Override
    public final String execute(Shell shell, String cmd, String[] args, PrintStream out) {
        // Any argument is rejected, since both the minimum and maximum counts are zero.
        Util.checkArgs(cmd, args, 0, 0);
        final XmlDocMaker maker = new XmlDocMaker("root");
	final DocMakerHandler doc = new DocMakerHandler(maker);
	TextUtil.writeCollection(doc, store.getIdentities());
	new TreeDumper(out).writeTree(maker.build());
	return null;
    }
}
