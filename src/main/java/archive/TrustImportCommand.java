/*
 * Shell command that reads one or more certificates from a file and adds them to the trust store,
 * either as a plain import or as a replacement. Both paths turn the parsed certificates into an
 * X509Certificate array and pass the validate flag to the store. Both then print the entries the
 * store returns as an XML tree rooted at "root".
 */
package archive;

import arc.network.secure.CertificateUtil;
import arc.shell.Shell;
import arc.xml.XmlDocMaker;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;

public final class TrustImportCommand implements ShellCommand {
    private final TrustStoreManager trustStore;

    public TrustImportCommand(TrustStoreManager trustStore) {
        this.trustStore = trustStore;
    }

    public final void printHelp(PrintStream out) {
        out.println("trust-import: ");
        out.println("\tsynopsis:");
        out.println("\t\tImports trusted certificates and adds them locally.");
        out.println();
        out.println("\targuments:");
        out
                .println("\t\t-validate [true|false]"
                        + "\n\t\t\t[optional] Check that the current date is within the specified dates of use for the certificate."
                        + " Defaults to true");
        out
                .println("\t\t-replacement [true|false]"
                        + "\n\t\t\t[optional] Whether this is a replacement identity."
                        + " Defaults to false");
        out
                .println("\t\t<cert>\n\t\t\tAbsolute path for the file containing the certificate(s)."
                        + " They must be DER encoded - either binary or base 64 encoded.");
    }

    public final String execute(Shell shell, String command, String[] args, PrintStream out)
            throws IOException, NoSuchAlgorithmException, CertificateEncodingException {

        // Takes exactly one positional argument, the certificate file, plus the optional
        // "validate" and "replacement" options.
        CommandSpec cmdSpec = new CommandSpec(command, 1, 1, Arrays.asList(new String[] {
                "validate", "replacement"}));
        CommandArgs cmdArgs = cmdSpec.parse(args);
        File f = cmdArgs.getFile(0);
        // When the options are omitted, validation is on and replacement is off.
        boolean validate = cmdArgs.getBoolean("validate", true);

        boolean replace = cmdArgs.getBoolean("replacement", false);

        // The file is opened once and read by whichever branch runs.
        RandomAccessFileStream is = new RandomAccessFileStream(f);
        if (replace) {
            X509Certificate[] certs = CertificateUtil
                    .toX509Array(Util.readCertificates(is));
            // The replacement path passes the same array and flag as the import path; only the
            // store method called differs.
            Collection newCerts = trustStore.replaceCertificates(certs, validate);
            XmlDocMaker dm = new XmlDocMaker("root");
            Util.writeEntries(new DocMakerHandler(dm), newCerts);
            new TreeDumper(out).writeTree(dm.build());
        } else {
            Collection certs = Util.readCertificates(is);
            X509Certificate[] arrayX509Certificate = CertificateUtil
                    .toX509Array(certs);
            // The entries printed are the ones the store returns, not the parsed file contents.
            Collection newCerts = trustStore.importCertificates(
                    arrayX509Certificate, validate);
            XmlDocMaker dm = new XmlDocMaker("root");
            Util.writeEntries(new DocMakerHandler(dm), newCerts);
            new TreeDumper(out).writeTree(dm.build());
        }
        return null;
    }
}
