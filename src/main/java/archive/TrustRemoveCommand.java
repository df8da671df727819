/*
 * Shell command that removes one or more certificates from the trust store by id, saving the key
 * store after each deletion.
 */
package archive;

import arc.shell.Shell;

import java.io.PrintStream;
import java.security.cert.X509Certificate;

public final class TrustRemoveCommand implements ShellCommand {
    private final TrustStoreManager trustStore;

    public TrustRemoveCommand(TrustStoreManager trustStore) {
        this.trustStore = trustStore;
    }

    public final void printHelp(PrintStream out) {
        out.println("trust-remove: ");
        out.println("\tsynopsis:");
        out.println("\t\tRemoves a locally installed trusted certificate.");
        out.println();
        out.println("\targuments:");
        out.println("\t\t<id>\n\t\t\tThe id of the certificate to be removed.");
    }

    public final String execute(Shell shell, String command, String[] args, PrintStream out) {
        // At least one id is required, with no upper limit.
        CommandSpec cmdSpec = new CommandSpec(command, 1, Integer.MAX_VALUE);
        CommandArgs cmdArgs = cmdSpec.parse(args);
        String[] ids = cmdArgs.values;
        for (int i = 0; i < ids.length; i++) {
            X509Certificate old = null;
            // The certificate is fetched before deletion so it can be put back if saving fails.
            old = trustStore.getCertificate(ids[i]);
            trustStore.keyStore.deleteEntry(ids[i]);
            try {
                // Because each id is saved on its own, ids already processed stay removed when a
                // later save fails; only the failing id is restored and the exception is rethrown.
                trustStore.keyStore.save();
            } catch (RuntimeException ne) {
                // restore the removed certificate if the store could not be saved
                trustStore.keyStore.setCertificate(ids[i], old);
                throw ne;
            }
        }
        return null;
    }
}
