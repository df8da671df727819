/*
 * Tests the import job by running it in a child JVM against the base class's server, then checks
 * the result with asset.query or asset.content.get, each run the same way. tree() builds a
 * three-level folder, FILES names its files, and crc() gives the CRC32 values to compare with the
 * server's :csum or with extracted copies. The profile tests write .prof files and pass them with
 * -lp to control which files are taken, the metadata they get and how files are grouped.
 */
package arc.mf.aterm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

import org.junit.jupiter.api.Test;

/**
 * The import job (--app import, and the shell's import in a script) in a child JVM against the
 * stand-in server, checked with asset.query and asset.content.get run the same way.
 */
class ImportAppTest extends StandInServerTest {

    /**
     * Adds the "--app" prefix and always uses TCPIP with the USER logon, so app("exec", ...) and
     * app("import", ...) reach the same server.
     */
    private ChildJvm app(String... args) throws Exception {
        List<String> a = new ArrayList<>(List.of("--app"));
        a.addAll(List.of(args));
        return ChildJvm.run(dir, settings("TCPIP", USER), a.toArray(new String[0]));
    }

    /** t/a.txt, t/sub/b.txt and t/sub/deep/c.bin; returns t. */
    private Path tree() throws Exception {
        // One file at each depth below t: a.txt, sub/b.txt and sub/deep/c.bin.
        Path t = dir.resolve("t");
        Files.createDirectories(t.resolve("sub/deep"));
        Files.writeString(t.resolve("a.txt"), "alpha\n");
        Files.writeString(t.resolve("sub/b.txt"), "bravo bravo\n");
        // The 5000 bytes follow i * 7 cut to a byte, so the content is fixed for every run and its
        // CRC can be checked.
        byte[] c = new byte[5000];
        for (int i = 0; i < c.length; i++) {
            c[i] = (byte) (i * 7);
        }
        Files.write(t.resolve("sub/deep/c.bin"), c);
        return t;
    }

    /**
     * These relative paths match the files tree() writes, in the same order.
     */
    private static final String[] FILES = { "a.txt", "sub/b.txt", "sub/deep/c.bin" };

    /**
     * CRC32 of the whole file, the value the server is expected to report as :csum and the value
     * an extracted copy must match.
     */
    private static long crc(Path f) throws Exception {
        CRC32 crc = new CRC32();
        crc.update(Files.readAllBytes(f));
        return crc.getValue();
    }

    @Test
    void aLiveImportCreatesOneAssetPerFileWithItsContentAndTheMetadataUnderTheFoldersNamespaces() throws Exception {
        Path t = tree();
        // The words after the source path are metadata: each "<" opens and each ">" closes an
        // element, so every asset should get :meta, then :mf-note, then :note with the value
        // imported.
        ChildJvm r = app("import", "-namespace", "/imp", t.toString(), ":meta", "<", ":mf-note", "<", ":note", "imported", ">", ">");
        assertEquals(0, r.exit, r.err);
        assertTrue(r.out.contains("live:\timported\t3 file(s)\n\t\tskipped\t0 file(s)"), r.out);

        ChildJvm q = app("exec", "asset.query", ":where", "namespace>='/imp'", ":action", "get-meta");
        for (String f : FILES) {
            // For sub/deep/c.bin the name is c.bin and the namespace is /imp/t/sub/deep, so the
            // folder t and each subfolder become namespaces under /imp.
            String name = f.substring(f.lastIndexOf('/') + 1), ns = ("/imp/t/" + f).substring(0, ("/imp/t/" + f).lastIndexOf('/'));
            assertTrue(q.out.contains(":path \"/imp/t/" + f + "\"\n        :name \"" + name + "\"\n        :namespace \"" + ns + "\""), q.out);
            assertTrue(q.out.contains(":csum \"" + crc(t.resolve(f)) + "\""), f + ": " + q.out);
        }
        // Splitting with limit -1 keeps every piece, so the piece count minus one is the number of
        // :note "imported" values, which must be 3.
        assertEquals(3, q.out.split(":note \"imported\"", -1).length - 1, q.out);
        assertTrue(q.out.contains(":total \"3\""), q.out);
    }

    @Test
    void theShellsImportInTestModeCountsTheFilesAndCreatesNothing() throws Exception {
        Path t = tree();
        // The shell's own import command inside a script, in test mode, which only counts files.
        Files.writeString(dir.resolve("f.tcl"), "import -mode test -namespace /dry " + t + "\n");
        ChildJvm r = app("script", "f.tcl");
        assertEquals(0, r.exit, r.err);
        assertEquals("test: will import 3 file(s)", r.out.trim());

        // Test mode must not create the target namespace on the server.
        ChildJvm q = app("exec", "asset.namespace.exists", ":namespace", "/dry");
        assertTrue(q.out.contains("\"false\""), q.out);
    }

    @Test
    void anArchiveImportSendsTheTreePackedInOneAsset() throws Exception {
        Path t = tree();
        // With -archive the three files go up packed in a single asset named after the folder,
        // /arc/t.
        ChildJvm r = app("import", "-archive", "6", "-namespace", "/arc", t.toString());
        assertEquals(0, r.exit, r.err);
        assertTrue(r.out.contains("live:\timported\t1 file(s)"), r.out);

        Path aar = dir.resolve("t.aar");
        // The packed content is fetched to a local file and unpacked with the aar tool, which
        // recreates the folder t under x.
        ChildJvm get = app("exec", "asset.content.get", ":id", "path=/arc/t", ":out", aar.toString());
        assertEquals(0, get.exit, get.err);
        Path x = dir.resolve("x");
        ChildJvm ex = app("aar", "-extract", aar.toString(), x.toString());
        for (String f : FILES) {
            assertEquals(crc(t.resolve(f)), crc(x.resolve("t").resolve(f)), f + ": " + ex.out + ex.err);
        }
    }

    @Test
    void aMissingSourcePathIsTheCommandsError() throws Exception {
        // The path does not exist: the job must exit 1, name the path on stderr and print no live
        // summary.
        ChildJvm r = app("import", "-namespace", "/imp", dir.resolve("absent").toString());
        assertEquals(1, r.exit, r.out);
        assertTrue(r.err.contains("File or directory not found: " + dir.resolve("absent")), r.err);
        assertFalse(r.out.contains("live:"), r.out);
    }

    @Test
    void aProfileTakesOnlyTheXmlFilesItsDepthRuleAllowsWithTheirTemplateTransformAndConsumerVariable() throws Exception {
        // a.xml sits at the top, sub/b.XML one level down and sub/deep/c.xml two levels down, and
        // n.txt is not XML; the assertions below expect only the first two files to be imported.
        Path t = dir.resolve("t");
        Files.createDirectories(t.resolve("sub/deep"));
        Files.writeString(t.resolve("a.xml"), "<note><title>First</title></note>");
        Files.writeString(t.resolve("sub/b.XML"), "<note><title>Second</title></note>");
        Files.writeString(t.resolve("sub/deep/c.xml"), "<note><title>Third</title></note>");
        Files.writeString(t.resolve("n.txt"), "not xml");
        Files.writeString(dir.resolve("n2dc.xsl"), "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
                + "<xsl:template match='/note'><out><dc><title><xsl:value-of select='title'/></title></dc></out></xsl:template>"
                + "</xsl:stylesheet>");
        // The XSLT is stored as an asset named note-to-dc, which the profile's transform refers to
        // by that name.
        ChildJvm x = app("exec", "asset.create", ":namespace", "-create", "true", "/xsl", ":name", "note-to-dc", ":type",
                "application/arc-fcp-xslt", ":in", "file:" + dir.resolve("n2dc.xsl"));
        assertEquals(0, x.exit, x.err);
        Files.writeString(dir.resolve("p.prof"), """
                /* the XML notes, two levels deep at most */
                profile notes {
                    construct notes {
                        match extension "xml" ignore case and depth <= 2
                        metadata {
                            name regex "(.*)\\.xml" template "<mf-note><file>{1}</file></mf-note>" ignore case
                            self
                            transform "note-to-dc" on "note"
                        }
                        consumer service "asset.create" arguments { add "project" to "meta/mf-note" as element }
                    }
                }
                """);

        // -variable supplies project=apollo, the value the profile's consumer adds to mf-note.
        ChildJvm r = app("import", "-lp", "p.prof", "-namespace", "/lp", "-variable", "project=apollo", t.toString());
        assertEquals(0, r.exit, r.err);
        ChildJvm q = app("exec", "asset.query", ":where", "namespace>='/lp'", ":action", "get-meta");
        assertTrue(q.out.contains(":total \"2\""), q.out);
        for (String[] f : new String[][] { { "a.xml", "a", "First" }, { "sub/b.XML", "b", "Second" } }) {
            // Each asset must hold mf-note, with the captured file name and the project value,
            // followed by dc with the title the transform took from the document.
            assertTrue(q.out.contains(":path \"/lp/t/" + f[0] + "\"\n        :name \"" + f[0].substring(f[0].indexOf('/') + 1)
                    + "\"\n        :namespace \"/lp/t" + (f[0].contains("/") ? "/sub" : "") + "\"\n        :meta\n            :mf-note\n"
                    + "                :file \"" + f[1] + "\"\n                :project \"apollo\"\n            :dc\n"
                    + "                :title \"" + f[2] + "\"\n"), q.out);
        }
        // No :note element may appear: the document's own note root is not kept as metadata, only
        // its transformed dc.
        assertFalse(q.out.contains(":note"), q.out);
    }

    @Test
    void sameNamedGroupsInTwoFoldersBecomeTwoArchiveAssetsUnderTheirFolders() throws Exception {
        // Two folders each have a scans folder with a group named s1; only the a folder's group
        // has the optional .img file.
        Path t = dir.resolve("g");
        for (String f : new String[] { "a/scans/s1.hdr", "a/scans/s1.img", "b/scans/s1.hdr" }) {
            Files.createDirectories(t.resolve(f).getParent());
            Files.writeString(t.resolve(f), f);
        }
        // A folder named scans switches to the scanset profile, which groups files by the part
        // captured before the dot, with .hdr required and .img optional.
        Files.writeString(dir.resolve("g.prof"), """
                profile groups {
                    construct { match directory name "scans" switch to profile scanset }
                    profile scanset {
                        construct { match group on name regex "(s\\d+)\\..*" { extension "hdr" optional extension "img" } }
                    }
                }
                """);
        ChildJvm r = app("import", "-lp", "g.prof", "-namespace", "/gt", t.toString());
        assertEquals(0, r.exit, r.err);
        ChildJvm q = app("exec", "asset.query", ":where", "namespace>='/gt'", ":action", "get-path");
        // Each group becomes one asset named by its capture, s1, in the namespace of its own
        // folder, so the same name appears twice without clashing.
        assertTrue(q.out.contains("\"/gt/g/a/scans/s1\"") && q.out.contains("\"/gt/g/b/scans/s1\""), q.out);
    }

    @Test
    void aProfileWithASyntaxErrorIsRefusedWithItsLineAndColumn() throws Exception {
        Path t = tree();
        Files.writeString(dir.resolve("bad.prof"), "profile bad {\n    construct {\n        match depth >> 2\n    }\n}\n");
        ChildJvm r = app("import", "-lp", "bad.prof", "-namespace", "/bad", t.toString());
        assertEquals(1, r.exit, r.out);
        assertTrue(r.err.startsWith("arc.file.matching.parser.ExSyntaxError"), r.err);
        assertTrue(r.err.contains("Error at [line: 3, column: 22]:\n            match depth >> ...\n\n    Encountered \">\"\n\n"
                + "    Expected:\n        <WHOLE_NUMBER>"), r.err);
        // The profile is refused before anything is imported, so no live summary is printed.
        assertFalse(r.out.contains("live:"), r.out);
    }
}
