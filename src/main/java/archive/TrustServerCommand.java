/*
 * Copies a server's certificates into the local trust store so that server-authenticated
 * connections succeed. execute reads an optional id and the -validate and -replacement flags. With
 * no id it asks the server for its identity list and uses the only entry. fetchCertificates
 * requests that identity and parses the PEM text of its certificate element into certificates.
 * These are passed to the trust store's import or replace method, and the returned entries are
 * printed as an XML tree.
 */
package archive;

import arc.network.secure.CertificateUtil;
import arc.shell.Shell;
import arc.xml.XmlDoc.ExInvalidPathSyntax;
import arc.xml.XmlDocMaker;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath.ExInvalid;

import java.io.PrintStream;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * This command imports the servers certificate into the local TrustStore.
 */
public final class TrustServerCommand implements ShellCommand {
    /**
     * Local trust store that receives the fetched certificates.
     */
    private final TrustStoreManager trustStore;
    private final Connection connection;

    public TrustServerCommand(TrustStoreManager trustStore,Connection connection) {
        this.trustStore = trustStore;
        this.connection = connection;
    }
    
    @Override
    public final void printHelp(PrintStream out) {
        out.println("trust-server: ");
        out.println("	synopsis:");
        out.println("		Install the server certificate into the local trust store.");
        out.println("		This allows server authenticated connections to be made from this client.");
        out.println();
        out.println("	arguments:");
        out.println("		-validate [true|false]\n			[optional] Check that the current date is within the specified dates of use for the certificate. Defaults to true");
        out.println("		-replacement [true|false]\n			[optional] Whether this is a replacement identity. Defaults to false");
        out.println("		<id>\n			The id of the server identity to be added to the local trust store.  If not specified, uses the identity from the current session.");
    }

    @Override
    public final String execute(Shell shell,String path,String[] args,PrintStream out) throws ExInvalidPathSyntax,ExSyntaxError,ExInvalid,NoSuchAlgorithmException,CertificateEncodingException {
        CommandSpec spec;
        CommandArgs parsed;
        String id;
        boolean validate;
        boolean replace;
        X509Certificate[] certs;
        XmlElement results;
        List identities;
        Collection entries;
        TreeDumper dumper;
        XmlDocMaker doc;
        DocMakerHandler adaptor;
        
        spec = new CommandSpec(path,0,1,Arrays.asList(new String[] {"validate","replacement"}));
        parsed = spec.parse(args);
        
        id = parsed.firstValue(0,null);
        validate = parsed.getBoolean("validate", true);
        replace = parsed.getBoolean("replacement", false);
        
        dumper = new TreeDumper(out);
        
        if (id == null) {
            // The list request takes no arguments. Its reply is searched for identity elements.
            results = this.connection.execute(null,"server.certificate.identity.list", null, null, null, null);
            identities = results.selectElements("identity");
            // Zero identities fail at once. With several, the whole reply is printed first so the
            // user can pick an id and rerun.
            if (identities == null || identities.isEmpty()) {
                throw new RuntimeException("No secure identities installed in server.");
            }
            else if (identities.size() > 1) {
                dumper.writeTree(results);
                throw new RuntimeException("Multiple secure identities installed in server.  Install a specific identity using 'trust-server <id>'");
            }
            else {
                // The single identity's id attribute is fed to the same fetch path as an explicit
                // id.
                certs = fetchCertificates(((XmlElement)identities.get(0)).getAttribute("id").formatValue(null));
            }
        }
        else {
            certs = fetchCertificates(id);
        }
        
        /* Import into local trust store. */
        if (replace) {
            // -replacement chooses replaceCertificates over importCertificates, and validate is
            // passed through unchanged to either.
            entries = this.trustStore.replaceCertificates(certs,validate);
        }
        else {
            entries = this.trustStore.importCertificates(certs,validate);
        }
        
        /* Write result out. */
        doc = new XmlDocMaker("root");
        // The returned entries are rendered into a document rooted at "root" for printing.
        adaptor = new DocMakerHandler(doc);
        TextUtil.writeEntries(adaptor, entries);
        
        dumper.writeTree(doc.build());
        
        return null;
    }

    /**
     * Fetches one server identity by id. The id is the only request argument, and the certificate
     * element's text is parsed as PEM into an array.
     */
    private X509Certificate[] fetchCertificates(String id) throws ExInvalidPathSyntax {
        XmlSource out;
        XmlElement results;
        
        out = WriterPool.acquire();
        try {
            out.writeElementText("id", null, id);
            
            results = this.connection.execute(null,"server.certificate.identity.get", out.toText(), null, null, null);
            return CertificateUtil.parsePemCertificates(results.selectElement("certificate", false).getValueAs(null));
        }
        finally {
            // Returns the writer even if the request or PEM parsing throws.
            WriterPool.release(out);
        }
    }
}
