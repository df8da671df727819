/*
 * Deletes one or more identities from the key store by alias, saving after each deletion and
 * undoing the in-memory deletion if that save fails.
 */
package archive;

import arc.shell.Shell;

import java.io.PrintStream;
import java.security.KeyStore;

public final class IdentityRemoveCommand implements ShellCommand {

    private final KeyStoreIdentities store;

    public IdentityRemoveCommand(KeyStoreIdentities store) {
        this.store = store;
    }

    @Override public final void printHelp(PrintStream out) {
        out.println("identity-remove: ");
        out.println("\tsynopsis:");
        out.println("\t\tRemoves a locally installed secure identity.");
        out.println();
        out.println("\targuments:");
        out.println("\t\t<id>\n\t\t\tThe id(s) of one or more secure identities to be removed.");
    }

    @Override
    public final String execute(Shell shell, String cmd, String[] args, PrintStream out) {
	final CommandSpec cmdSpec = new CommandSpec(cmd, 1, Integer.MAX_VALUE);
	final CommandArgs cmdArgs = cmdSpec.parse(args);
	// Each alias is saved on its own, so when a later save fails, aliases handled before it stay
	// removed.
	for (final String alias : cmdArgs.values) {
	    KeyStore.PrivateKeyEntry persistedKey = store.getEntry(alias);
	    store.store.deleteEntry(alias);
	    try {
		store.store.save();
	    } catch (RuntimeException e) {
		// Put the entry back if the change could not be saved
		store.store.setPrivateKey(alias, persistedKey);
		// The restored entry is not saved again, and rethrowing ends the loop, so later aliases
		// are left untouched.
		throw e;
	    }
	}
	return null;
    }
}
