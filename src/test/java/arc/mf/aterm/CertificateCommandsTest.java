package arc.mf.aterm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Base64;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The identity-* and trust-* commands, run by --app script in a child JVM whose configuration
 * folder (and so key store) is a temporary folder, against the stand-in server.
 */
class CertificateCommandsTest extends StandInServerTest {

    @TempDir
    static Path keys;

    @BeforeAll
    static void makeIdentity() throws Exception {
        // A self-signed RSA identity made with keytool, written as the commands read it: the key
        // in PKCS#8 DER, the certificate in PEM and in binary DER.
        Path p12 = keys.resolve("id.p12");
        // keytool comes from the JDK that runs the tests. The certificate is valid for 30 days.
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
                "-keystore", p12.toString(), "-storetype", "PKCS12", "-storepass", "keytool", "-alias", "id",
                "-dname", "CN=test-client", "-keyalg", "RSA", "-validity", "30").redirectErrorStream(true).start();
        // The merged output is drained before waiting, so the child cannot block on a full pipe.
        p.getInputStream().readAllBytes();
        assertEquals(0, p.waitFor());
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(p12)) {
            ks.load(in, "keytool".toCharArray());
        }
        // The private key's encoding is PKCS#8 DER. The certificate's encoding is binary DER.
        Files.write(keys.resolve("key.der"), ks.getKey("id", "keytool".toCharArray()).getEncoded());
        Files.write(keys.resolve("cert.der"), ks.getCertificate("id").getEncoded());
        // PEM is the base64 of the DER between the marker lines. The MIME encoder wraps lines at
        // 76 characters.
        Files.writeString(keys.resolve("cert.pem"), "-----BEGIN CERTIFICATE-----\n"
                + Base64.getMimeEncoder().encodeToString(ks.getCertificate("id").getEncoded()) + "\n-----END CERTIFICATE-----\n");
    }

    /** Runs the script; the output of each command starts with its :root line. */
    private String[] script(String tcl) throws Exception {
        // Each placeholder becomes its file path in braces, so Tcl takes a path containing spaces
        // as one word.
        Files.writeString(dir.resolve("s.tcl"), tcl.replace("KEY", "{" + keys.resolve("key.der") + "}")
                .replace("CERT", "{" + keys.resolve("cert.pem") + "}").replace("BINARY", "{" + keys.resolve("cert.der") + "}"));
        ChildJvm r = ChildJvm.run(dir, settings("TCPIP", USER), "--app", "script", "s.tcl");
        assertEquals(0, r.exit, r.out + r.err);
        // The limit -1 keeps trailing empty parts. out[0] is whatever comes before the first
        // :root, and out[i] is the i-th reply plus any puts output after it.
        return r.out.split(":root\n", -1);
    }

    @Test
    void identityImportListDescribeRemove() throws Exception {
        String[] out = script("identity-import KEY CERT\nidentity-list\nidentity-describe 1\nidentity-remove 1\nidentity-list\n"
                + "try { identity-import CERT CERT } catch { Exception e msg } { puts \"$e: $msg\" }\n");
        // Five parts means four :root lines. The error line stands alone after the fourth.
        assertEquals(5, out.length, String.join(":root\n", out));
        assertTrue(out[1].startsWith("    :identity -id \"1\" -trusted \"true\"\n        :name \"test-client\"\n"
                + "        :key -algorithm \"RSA\"\n        :certificate\n            :subject \"CN=test-client\"\n"), out[1]);
        assertEquals("    :identity -id \"1\" -trusted \"true\" \"test-client\"\n", out[2]);
        assertTrue(out[3].contains(":issuer \"CN=test-client\"") && out[3].contains(":fingerprint -algorithm \"SHA-256\""), out[3]);
        // After the removal the list is empty; a certificate given as the key is refused.
        assertEquals("arc.network.secure.CertificateUtil$ExCertificateProblem: Could not create key\n", out[4]);
    }

    @Test
    void trustImportListDescribeRemove() throws Exception {
        String[] out = script("trust-import CERT\ntrust-list\ntrust-describe 1\n"
                + "try { trust-import CERT } catch { Exception e msg } { puts \"$e: $msg\" }\n"
                + "try { trust-import KEY } catch { Exception e msg } { puts \"$e: $msg\" }\ntrust-remove 1\ntrust-list\n");
        assertEquals(5, out.length, String.join(":root\n", out));
        assertTrue(out[1].startsWith("    :certificate -id \"1\" -trusted \"true\"\n        :name \"test-client\"\n"
                + "        :subject \"CN=test-client\"\n"), out[1]);
        assertEquals("    :certificate -id \"1\" -trusted \"true\" \"test-client\"\n", out[2]);
        // The same certificate again, then a file that is not a certificate.
        assertTrue(out[3].contains("ExTrustAlreadyExists: Entry with alias '1' already contains matching certificate.\n"
                + "arc.network.secure.CertificateUtil$ExCertificateProblem: Could not read certificates\n"), out[3]);
        // Nothing follows the last :root line, so no certificate is listed after trust-remove.
        assertEquals("", out[4]);
    }

    @Test
    void trustServerAndIdentityTrustInServer() throws Exception {
        String[] out = script("trust-server\ntrust-list\nidentity-import KEY BINARY\nidentity-trust-in-server\n"
                + "try { identity-trust-in-server } catch { Exception e msg } { puts \"$e: $msg\" }\n");
        assertEquals(4, out.length, String.join(":root\n", out));
        // trust-server stored the server's own certificate, with subject CN=127.0.0.1.
        assertTrue(out[1].contains(":subject \"CN=127.0.0.1\""), out[1]);
        assertEquals("    :certificate -id \"1\" -trusted \"true\" \"127.0.0.1\"\n", out[2]);
        // After identity-import: the server's reply, then its refusal of the same certificate.
        assertTrue(out[3].contains(":result\n    :certificate -id \"1\"\n        :subject \"CN=test-client\"\n"), out[3]);
        // The second identity-trust-in-server is refused, and puts prints the reason at the end.
        assertTrue(out[3].endsWith(": A certificate for 'CN=test-client' is already trusted\n"), out[3]);
    }
}
