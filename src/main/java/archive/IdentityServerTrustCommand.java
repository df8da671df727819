/*
 * Sends a locally held certificate to the connected server so the server trusts it for
 * client-authenticated connections. execute reads an optional identity id and the -validate and
 * -replacement flags, then picks a certificate: the named identity, or the only installed one when
 * no id is given. importCertificate writes the two flags into a pooled writer, attaches the
 * certificate as PEM text and runs "server.certificate.trust.import", and execute prints the
 * server's reply tree to the output stream. When several local identities exist and none is named,
 * writeIdentityList prints them before the command fails.
 */
package archive;

import arc.network.secure.CertificateUtil;
import arc.shell.Shell;
import arc.xml.XmlDocMaker;

import java.io.IOException;
import java.io.PrintStream;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;

/**
 * This command imports a local identity into the server's trust store.
 */
public final class IdentityServerTrustCommand implements ShellCommand {
    /**
     * Local identity store, read on every call; it serves the auto-pick of a single identity and
     * lookups by id.
     */
    private final KeyStoreIdentities identities;
    private final Connection connection;
    
    public IdentityServerTrustCommand(KeyStoreIdentities identities,Connection connection) {
        this.connection = connection;
        this.identities = identities;
    }
    
    @Override
    public final void printHelp(PrintStream out) {
        out.println("identity-server-trust: ");
        out.println("	synopsis:");
        out.println("		Install a local identity into the trust store of the current server.");
        out.println("		This allows client authenticated connections to be made from this client.");
        out.println();
        out.println("	arguments:");
        out.println("		-validate [true|false]\n			[optional] Check that the current date is within the specified dates of use for the certificate. Defaults to true");
        out.println("		-replacement [true|false]\n			[optional] Whether this is a replacement identity. Defaults to false");
        out.println("		<id>\n			The id of the local secure identity to be added to the server trust store.");
    }

    @Override
    public final String execute(Shell shell,String path,String[] args,PrintStream out) throws IOException,CertificateEncodingException {
        CommandSpec spec;
        CommandArgs parsed;
        String id;
        boolean validate;
        boolean replace;
        X509Certificate cert;
        TreeDumper dumper;
        
        // Accepts up to one positional value, the identity id, and the two named options. This
        // matches LogonCommand, where 0,3 permits the three values it later reads.
        spec = new CommandSpec(path,0,1,Arrays.asList(new String[] {"validate","replacement"}));
        parsed = spec.parse(args);
        
        // Null when no id was typed, which sends control into the auto-pick branch below.
        id = parsed.firstValue(0,null);
        // Defaults match the help text: validation is on and replacement is off unless the flags
        // say otherwise.
        validate = parsed.getBoolean("validate", true);
        replace = parsed.getBoolean("replacement", false);
        
        dumper = new TreeDumper(out);
        
        // Auto-pick needs exactly one local identity. With zero installed the command fails; with
        // three it prints all three and fails, so the user can rerun with a chosen id.
        if (id == null) {
            Collection<TrustEntryWithKey> identities;
            
            identities = this.identities.getIdentities();
            if (identities == null || identities.isEmpty()) {
                throw new RuntimeException("No secure identities installed locally.");
            }
            else if (identities.size() > 1) {
                // The list is printed before the exception so the ids are visible when the command
                // aborts.
                writeIdentityList(dumper,identities);
                throw new RuntimeException("Multiple secure identities installed locally.  Install a specific identity using 'identity-trust-in-server <id>'");
            }
            else {
                cert = identities.iterator().next().getCertificate();
            }
        }
        else {
            // Explicit id: the certificate of that stored identity is used directly.
            cert = this.identities.getIdentity(id).getCertificate();
        }
        
        /* Write result out. */
        dumper.writeTree(importCertificate(cert,replace,validate));
        
        return null;
    }

    /**
     * Builds the trust-import request. The flags go in as XML arguments and the certificate
     * travels as a text/plain PEM attachment, not inside the argument XML.
     */
    private XmlElement importCertificate(X509Certificate cert,boolean replace,boolean validate) throws IOException,CertificateEncodingException {
        XmlSource out;
        String pem;
        SourceEntry attachment;
        
        out = WriterPool.acquire();
        try {
            out.writeBoolean("validate", validate);
            out.writeBoolean("replacement", replace);
            
            pem = CertificateUtil.toPem(cert);
            attachment = new SourceEntry("text/plain", pem);
        
            // The server's reply is returned as-is and becomes the tree that execute prints.
            return this.connection.execute(null,"server.certificate.trust.import", out.toText(), attachment, null, null);
        }
        finally {
            // Runs even when PEM encoding or the server call throws, so every acquired writer goes
            // back to the pool.
            WriterPool.release(out);
        }

    }
    
    /**
     * Write out the supplied list of TrustEntry's
     */
    private static void writeIdentityList(TreeDumper dumper,Collection entries){
        // Renders the entries into a document rooted at "root", then prints the built tree.
        XmlDocMaker doc;
        DocMakerHandler adaptor;
        
        try {
            doc = new XmlDocMaker("root");
            adaptor = new DocMakerHandler(doc);
            TextUtil.writeCollection(adaptor, entries);
        
            dumper.writeTree(doc.build());
        }
        catch(Throwable e) {
            // Any failure, checked ones included, is rethrown through Util.wrap, so callers do not
            // have to declare it.
            throw Util.wrap(e);
        }
    }
}
