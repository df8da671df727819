/*
 * Imports a private key and certificate chain from two files into the key store, either as a new
 * identity or in place of an installed one. execute parses the arguments, reads both files,
 * chooses add or replace from the replacement flag, and prints the resulting entry as a tree built
 * through an XML document maker.
 */
package archive;

import arc.network.secure.CertificateUtil;
import arc.network.secure.ExIdentityNotFound;
import arc.shell.Shell;
import arc.streams.StreamCopy;
import arc.xml.XmlDocMaker;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Arrays;

public final class IdentityImportCommand implements ShellCommand {

    private final KeyStoreIdentities store;

    public IdentityImportCommand(KeyStoreIdentities store) {
        this.store = store;
    }

    @Override public final void printHelp(PrintStream out) {
        out.println("identity-import: ");
        out.println("\tsynopsis:");
        out.println("\t\tImports a secure identity and adds or replaces it locally.");
        out.println();
        out.println("\targuments:");
        out.println("\t\t-validate [true|false]\n\t\t" +
                "\t[optional] Check that the current date is within the specified dates of use for the certificate. Defaults to true");
        out.println("\t\t-replacement [true|false]\n\t\t\t[optional] Whether this is a replacement identity. Defaults to false");
        out.println("\t\t<key>\n\t\t\tAbsolute path for the file containing the key." +
                " It must be in PKCS#8 format with DER encoding.");
        out.println("\t\t<cert>\n\t\t\tAbsolute path for the file containing the certificate. It must be DER encoded" +
                " - either binary or base 64 encoded.");
    }

    @Override
    public final String execute(Shell shell, String cmd, String[] args, PrintStream out) throws IOException, NoSuchAlgorithmException, CertificateEncodingException {
	// Exactly two positional arguments are accepted, the key file then the certificate file, with
	// validate and replacement as the only named options.
	final CommandSpec cmdSpec = new CommandSpec(cmd, 2, 2, Arrays.asList("validate", "replacement"));
	final CommandArgs cmdArgs = cmdSpec.parse(args);
	final File keyFile = cmdArgs.getFile(0);
	final File certFile = cmdArgs.getFile(1);
	// Defaults match the help text: without flags the identity is added, not replaced, and
	// certificate dates are checked.
	final boolean validate = cmdArgs.getBoolean("validate", true);
	final boolean replacement = cmdArgs.getBoolean("replacement", false);

        final XmlDocMaker maker = new XmlDocMaker("root");
	final DocMakerHandler doc = new DocMakerHandler(maker);
	final RandomAccessFileStream keySource = new RandomAccessFileStream(keyFile);
	// The buffer starts at the key file's remaining byte count, and the whole stream is copied
	// before the key is parsed from its bytes.
	final DeflateBuffer keyBuffer = new DeflateBuffer((int) keySource.remaining());
	StreamCopy.copySource(keySource, keyBuffer);
	final Key privateKey = CertificateUtil.parsePrivateKey(keyBuffer.toByteArray());
	// The certificate file is parsed as binary DER or as PEM text, so it may hold a whole chain.
	final X509Certificate[] certChain = parseCertificates(certFile);
	final TrustEntryWithKey entry;
	if (replacement) {
	    // The identity being replaced is the one already installed for this certificate chain
	    final String alias = store.findAlias(certChain);
	    // A missing alias and an entry that cannot become an identity both leave existing null, so
	    // both end in ExIdentityNotFound for the chain's first certificate.
	    final TrustEntryWithKey existing = alias == null ? null : KeyStoreIdentities.toIdentity(alias, store.getEntry(alias));
	    if (existing == null) {
	        throw new ExIdentityNotFound(certChain[0]);
	    }
	    entry = store.replaceIdentity(
		existing.getAlias(),
		privateKey,
		certChain,
		validate
	    );
	} else {
	    entry = store.addIdentity(privateKey, certChain, validate);
	}
	TextUtil.writeEntry(doc, entry);
	new TreeDumper(out).writeTree(maker.build());
	return null;
    }

    /**
     * Picks the parser from the first byte: 0x30 is the ASN.1 SEQUENCE tag that opens binary DER,
     * so an empty file or any other first byte is read as UTF-8 PEM text; a file starting with
     * "-----BEGIN" has first byte 0x2D and goes to the PEM parser.
     */
    private static X509Certificate[] parseCertificates(File certFile) throws IOException, NoSuchAlgorithmException, CertificateEncodingException {
	final byte[] bytes = Files.readAllBytes(certFile.toPath());
	if (bytes.length == 0 || bytes[0] != 0x30) {
	    return CertificateUtil.parsePemCertificates(new String(bytes, StandardCharsets.UTF_8));
	}
	return CertificateUtil.toX509Array(Util.readCertificates(new ByteArrayInputStream(bytes)));
    }
}
