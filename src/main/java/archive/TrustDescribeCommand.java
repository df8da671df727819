/*
 * Shell command that prints trusted certificates from the trust store as a tree. With no ids it
 * describes every certificate the store lists. Otherwise it looks up each id in the key store and
 * fails on the first unknown one. The entries are written into an XML document rooted at "root"
 * and dumped to the output.
 */
package archive;

import arc.network.secure.ExTrustNotFound;
import arc.shell.Shell;
import arc.xml.XmlDocMaker;

import java.io.PrintStream;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;

public final class TrustDescribeCommand implements ShellCommand {
    private final TrustStoreManager trustStore;

    public TrustDescribeCommand(TrustStoreManager trustStore) {
        this.trustStore = trustStore;
    }

    public final void printHelp(PrintStream out) {
        out.println("trust-describe: ");
        out.println("\tsynopsis:");
        out.println("\t\tDescribes locally installed trusted certificates.");
        out.println();
        out.println("\targuments:");
        out
                .println("\t\t<id>\n\t\t\t[optional] The id(s) of one or more trusted certificates to be described."
                        + " All certificates are described if not specified");
    }

    public final String execute(Shell shell, String command, String[] args, PrintStream out)
            throws NoSuchAlgorithmException, CertificateEncodingException {

        // Allows any number of positional ids, from zero upward.
        CommandSpec cmdSpec = new CommandSpec(command, 0, Integer.MAX_VALUE);
        CommandArgs cmdArgs = cmdSpec.parse(args);
        String[] ids = cmdArgs.values;
        Collection entries;
        if (ids == null || ids.length == 0) {
            entries = trustStore.listCertificates();
        } else {
            entries = new ArrayList();
            for (int i = 0; i < ids.length; i++) {
                // Ids are resolved in the given order; a missing id throws before anything is
                // printed.
                X509Certificate cert = trustStore.keyStore.getCertificate(ids[i]);
                if (cert == null) {
                    throw new ExTrustNotFound(ids[i]);
                }
                entries.add(TrustStoreManager.newEntry(ids[i], cert));
            }
        }
        XmlDocMaker dm = new XmlDocMaker("root");
        Util.writeEntries(new DocMakerHandler(dm), entries);
        new TreeDumper(out).writeTree(dm.build());
        // Output goes to out; the command returns no value.
        return null;
    }
}
