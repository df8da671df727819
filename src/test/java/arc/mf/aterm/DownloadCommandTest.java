/*
 * Tests the download command end to end. Each test writes a Tcl script that first creates the
 * given assets with asset.create and then runs download lines. The script runs in a child JVM, and
 * the test checks its exit code, its output and the files it left on disk. The script helper
 * builds and runs each script. The files helper reads a downloaded tree back as a sorted map from
 * relative path to content, so a whole layout can be compared with one assertEquals. The profile
 * tests write their .ecp files into dir first, because the scripts name them by relative path.
 */
package arc.mf.aterm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import arc.export.matching.parser.ExSyntaxError;
import archive.ExportProfile;

/**
 * The shell's download command in a script: java arc.mf.aterm.AppSelector --app script f.tcl, run
 * in a child JVM against the stand-in server, with assets made by asset.create.
 */
class DownloadCommandTest extends StandInServerTest {

    /** Runs the lines after creating the assets: name, namespace, content and (if given) type of each. */
    private ChildJvm script(String[][] assets, String... lines) throws Exception {
        List<String> all = new ArrayList<>();
        for (String[] a : assets) {
            // Each asset gets its own temp file in dir, so asset.create can read it through :in
            // file: and no content overwrites another.
            Path in = Files.writeString(Files.createTempFile(dir, "in", ".txt"), a[2]);
            // -create true creates the namespace on demand, so nested namespaces such as /x/y/z
            // need no earlier mkns. A fourth element, when present, adds :type.
            all.add("asset.create :namespace -create true " + a[1] + " :name " + a[0] + " :in file:" + in
                    + (a.length > 3 ? " :type " + a[3] : ""));
        }
        // The test lines run after all the creations, so every asset exists before the first
        // download starts.
        all.addAll(List.of(lines));
        Files.writeString(dir.resolve("f.tcl"), String.join("\n", all) + "\n");
        // The child runs in dir, so relative names in the script such as f.tcl and rel.ecp resolve
        // there.
        return ChildJvm.run(dir, settings("TCPIP", USER), "--app", "script", "f.tcl");
    }

    /** Each file below root, by its path relative to root, with its content. */
    private static TreeMap<String, String> files(Path root) throws Exception {
        TreeMap<String, String> m = new TreeMap<>();
        // Files.walk keeps directory handles open until the stream is closed, hence the
        // try-with-resources.
        try (Stream<Path> s = Files.walk(root)) {
            // Only regular files are kept, so empty directories never appear in the map. The cast
            // makes the stream an Iterable, so readString's checked exception can propagate from a
            // plain loop.
            for (Path p : (Iterable<Path>) s.filter(Files::isRegularFile)::iterator) {
                // Keys come from Path.toString and use the platform separator, e.g. x/y/a.txt on
                // Unix.
                m.put(root.relativize(p).toString(), Files.readString(p));
            }
        }
        return m;
    }

    @Test
    void aLiveDownloadWritesEachAssetOfTheNamespaceInItsLayoutAndATestOneOnlyCounts() throws Exception {
        // o.txt sits in /other, outside /x, so three of the four assets count. The test-mode line
        // runs first and must only report that count.
        ChildJvm r = script(new String[][] { { "b.txt", "/x", "world" }, { "a.txt", "/x/y", "hello" },
                { "c.txt", "/x/y/z", "deep" }, { "o.txt", "/other", "elsewhere" } },
                "download -mode test -namespace /x " + dir.resolve("dry"), "download -namespace /x " + dir.resolve("out"));
        assertEquals(0, r.exit, r.err);
        // Carriage returns are stripped and the output trimmed, then one newline is added back, so
        // the comparison holds for either line ending.
        assertEquals("test: will download 3 asset(s)\nlive:\tdownloaded\t3 asset(s)\n\t\tskipped\t\t0 asset(s)\n"
                + "\t\tignored\t\t0 asset(s)\n", r.out.replace("\r", "").trim() + "\n");
        // Test mode must not even create its target directory.
        assertTrue(Files.notExists(dir.resolve("dry")));
        TreeMap<String, String> want = new TreeMap<>();
        want.put("x/b.txt", "world");
        want.put("x/y/a.txt", "hello");
        want.put("x/y/z/c.txt", "deep");
        // Each asset keeps its namespace path below the target, so b.txt in /x lands at x/b.txt.
        assertEquals(want, files(dir.resolve("out")));
    }

    @Test
    void aNamespaceOfMoreThanOnePageIsDownloadedOnceWithItsSubNamespace() throws Exception {
        Path in = Files.writeString(dir.resolve("f.txt"), "x");
        // The loop adds 101 assets to /pg; with a.txt in /pg/y that makes the 102 the report must
        // show, with no asset counted twice.
        ChildJvm r = script(new String[][] { { "a.txt", "/pg/y", "hello" } },
                "for {set i 0} {$i < 101} {incr i} {asset.create :namespace /pg :name f$i.txt :in file:" + in + "}",
                "download -export-empty-namespaces true -namespace /pg " + dir.resolve("out"));
        assertEquals(0, r.exit, r.err);
        assertTrue(r.out.startsWith("live:\tdownloaded\t102 asset(s)"), r.out);
        // Only a.txt lies under pg/y, so none of the f files of /pg end up in the sub-namespace's
        // folder.
        assertEquals(Set.of("a.txt"), files(dir.resolve("out/pg/y")).keySet());
    }

    @Test
    void aNamespaceAndARelatedAssetWithAQuoteInTheirNamesAreDownloaded() throws Exception {
        // The texts construct matches a.txt and brings in it's.txt as its related asset. The rest
        // construct matches everything else without consuming it.
        Files.writeString(dir.resolve("rel.ecp"), """
                profile rel "A text with its related note" {
                    construct texts {
                        match name "a.txt"
                        related path "it's.txt"
                    }
                    construct rest {
                        match any
                        consume no
                    }
                }
                """);
        Path related = Files.createDirectory(dir.resolve("related"));
        // The namespace and the name are wrapped in double quotes, so Tcl passes the single quote
        // through as part of the value.
        ChildJvm r = script(new String[][] { { "a.txt", "\"/r'q\"", "hello" }, { "\"it's.txt\"", "\"/r'q\"", "note" } },
                "download -lp rel.ecp -namespace \"/r'q\" " + related,
                "download -export-empty-namespaces true -namespace \"/r'q\" " + dir.resolve("all"));
        assertEquals(0, r.exit, r.err);
        // it's.txt can only arrive here through the related path, since the profile matches a.txt
        // by name alone.
        assertEquals(Set.of("a.txt", "it's.txt"), files(related).keySet());
        assertEquals(Set.of("a.txt", "it's.txt"), files(dir.resolve("all/r'q")).keySet());
    }

    @Test
    void sameNamedAssetsInAFlatLayoutAreBothKeptByRenameAndOneIsSkippedBySkip() throws Exception {
        Path rename = Files.createDirectory(dir.resolve("rename")), skip = Files.createDirectory(dir.resolve("skip"));
        // Both assets are named a.txt in different sub-namespaces of /c. With -folder-layout none
        // they land in one flat folder and collide.
        ChildJvm r = script(new String[][] { { "a.txt", "/c/y", "hello" }, { "a.txt", "/c/w", "other" } },
                "download -folder-layout none -filename-collisions rename -namespace /c " + rename,
                "download -folder-layout none -filename-collisions skip -namespace /c " + skip);
        assertEquals(0, r.exit, r.err);
        TreeMap<String, String> renamed = files(rename);
        // rename keeps the second file as a_1.txt. Which content gets which name is not fixed, so
        // the contents are compared as a set.
        assertEquals(Set.of("a.txt", "a_1.txt"), renamed.keySet());
        assertEquals(Set.of("hello", "other"), Set.copyOf(renamed.values()));
        assertEquals(Set.of("a.txt"), files(skip).keySet());
        // This report line comes from the skip run: one asset written, one skipped.
        assertTrue(r.out.contains("live:\tdownloaded\t1 asset(s)\n\t\tskipped\t\t1 asset(s)\n"), r.out);
    }

    @Test
    void aProfileSelectsTheAssetsAndNamesAndPlacesEachByItsTemplates() throws Exception {
        // texts keeps the .txt assets except skip.txt. It places each under by-type and the type
        // with slashes made dashes, and names it after its namespace without slashes, an
        // underscore and its name up to the first dot. For example, b.txt in /p/q of type text/csv
        // becomes by-type/text-csv/pq_b.txt, with the extension added back.
        Files.writeString(dir.resolve("texts.ecp"), """
                /* Text assets in a folder per type, each named after its namespace and name. */
                profile texts "Text assets, a folder per type" {
                    construct texts {
                        match name regex ".*[.]txt" and not name "skip.txt"
                        directory literal "by-type" function "xvalue('type')->replace('/', '-')"
                        filename function "xvalue('namespace')->replace('/', '')" separator "_" function "xvalue('name')->replace('[.].*', '')"
                    }
                    construct rest {
                        match any
                        consume no
                    }
                }
                """);
        ChildJvm r = script(new String[][] { { "a.txt", "/p", "hello", "text/plain" }, { "b.txt", "/p/q", "world", "text/csv" },
                { "c.png", "/p", "png", "image/png" }, { "skip.txt", "/p", "skip", "text/plain" } },
                "download -lp texts.ecp -namespace /p " + dir.resolve("out"));
        assertEquals(0, r.exit, r.err);
        // c.png fails the regex and skip.txt is excluded by name, which gives the two skipped.
        assertTrue(r.out.contains("live:\tdownloaded\t2 asset(s)\n\t\tskipped\t\t2 asset(s)\n"), r.out);
        TreeMap<String, String> want = new TreeMap<>();
        want.put("by-type/text-plain/p_a.txt", "hello");
        want.put("by-type/text-csv/pq_b.txt", "world");
        assertEquals(want, files(dir.resolve("out")));
    }

    @Test
    void aProfileWithASyntaxErrorIsRefusedWithItsLineAndColumn() throws Exception {
        Path p = Files.writeString(dir.resolve("bad.ecp"), "profile p {\n  construct a {\n    match nme \"x\"\n  }\n}\n");
        // The profile is parsed directly, without a child JVM, since the parser throws before any
        // download could start.
        ExSyntaxError e = assertThrows(ExSyntaxError.class, () -> ExportProfile.load(p.toFile()));
        assertTrue(e.getMessage().contains("Error at [line: 3, column: 11]:\n        match n ...\n\n    Encountered \"nme\""),
                e.getMessage());
    }

    @Test
    void aDownloadWithNeitherNamespaceNorWhereIsRefused() throws Exception {
        // No assets are created. The puts line only checks that the script stops at the failing
        // download.
        ChildJvm r = script(new String[0][], "download " + dir.resolve("out"), "puts unreached");
        assertEquals(1, r.exit, r.out);
        assertTrue(r.err.contains("Either 'where' or 'namespace' arguments must be specified"), r.err);
        // Nothing after the failure may run, and the target directory must not be created.
        assertTrue(!r.out.contains("unreached") && Files.notExists(dir.resolve("out")), r.out);
    }
}
