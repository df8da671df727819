/*
 * Tests the namespace navigation, content display and throughput commands by running Tcl scripts
 * in a child JVM logged in as manager in the system domain. The JVM's temp directory is set to
 * dir, so files the commands save there can be found and checked. Each test builds one script,
 * runs it and asserts on the exit code and on stdout and stderr. Asset ids are masked where they
 * change from run to run.
 */
package arc.mf.aterm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * The namespace, content and performance commands in scripts: java arc.mf.aterm.AppSelector
 * --app script f.tcl, run in a child JVM against the stand-in server.
 */
class VfsCommandsTest extends StandInServerTest {

    private ChildJvm script(String... lines) throws Exception {
        Files.writeString(dir.resolve("f.tcl"), String.join("\n", lines) + "\n");
        // Pointing java.io.tmpdir at dir is what lets the aopen test find its saved copy under
        // dir.
        return ChildJvm.run(dir, settings("TCPIP", "-Dmf.domain=system", "-Dmf.user=manager",
                "-Dmf.password=change_me", "-Djava.io.tmpdir=" + dir),
                "--app", "script", "f.tcl");
    }

    @Test
    void aTreeMadeWithMknsIsListedEnteredAndShownUntilCdMissesANamespace() throws Exception {
        // After cd /nav, the relative mkns calls land under /nav. a/deep makes a a non-leaf, while
        // b stays a leaf. The final cd to a missing namespace must end the script before the puts.
        ChildJvm r = script("mkns /nav", "cd /nav", "mkns a", "mkns b", "mkns a/deep",
                "foreach n {x y z} {asset.create :namespace /nav :name $n}",
                "asset.create :namespace /nav :name c :collection true",
                "ls -n", "ls -idx 2 -size 1", "ls -a", "ls -n a", "cd a", "pwd", "puts cwd=[cwd]", "cd ..", "ccd c", "pwd",
                "cd /nav/missing", "puts unreached");
        assertEquals(1, r.exit, r.out);
        // Ids are replaced by N, so the expected text holds for any ids. ls -idx 2 -size 1 lists
        // one asset, y, the second of x, y and z. ls -a lists all four names. ccd c enters the
        // collection asset, so pwd then shows /nav/c.
        assertEquals(String.join("\n", ":result", "    :namespace -path \"/nav\"",
                "        :namespace -leaf \"false\" \"a\"", "        :namespace -leaf \"true\" \"b\"",
                ":result", "    :namespace -path \"/nav\"",
                "        :namespace -leaf \"false\" \"a\"", "        :namespace -leaf \"true\" \"b\"",
                "        :asset -id N \"y\"",
                ":result", "    :name -id N \"x\"", "    :name -id N \"y\"", "    :name -id N \"z\"",
                "    :name -id N \"c\"",
                ":result", "    :namespace -path \"/nav/a\"", "        :namespace -leaf \"true\" \"deep\"",
                "/nav/a", "cwd=/nav/a", "/nav/c"), r.out.trim().replaceAll("-id \"\\d+\"", "-id N"));
        assertTrue(r.err.contains("The namespace '/nav/missing' does not exist"), r.err);
    }

    @Test
    void catXcatAndAopenShowTheContentOfAnAsset() throws Exception {
        Path xml = Files.writeString(dir.resolve("doc.xml"), "<doc><title lang=\"en\">Hi</title><n>1</n></doc>");
        // The note is written as UTF-8, so é takes two bytes. Read as UTF-8, it gives the five
        // characters of café and the newline. With -e ISO-8859-1, each byte becomes its own
        // character, printed as Ã©.
        Path text = Files.write(dir.resolve("note.txt"), "caf\u00e9\n".getBytes(StandardCharsets.UTF_8));
        ChildJvm r = script("set x [xvalue id [asset.create :namespace / :name doc.xml :in file:" + xml + "]]",
                "set t [xvalue id [asset.create :namespace / :name note.txt :in file:" + text + "]]",
                "set c [cat $t]", "puts \"returned [string length $c]\"", "cat -e ISO-8859-1 $t", "xcat $x",
                "puts id=$x", "aopen $x");
        // cat prints the content even when its result is captured, so café appears before returned
        // 5. xcat prints the XML as a tree of : lines with attributes as -name pairs.
        assertTrue(r.out.startsWith("caf\u00e9\n\nreturned 5\ncaf\u00c3\u00a9\n\n"
                + ":doc\n    :title -lang \"en\" \"Hi\"\n    :n \"1\"\nid="), r.out);
        // The saved file is named from the id printed after id=, as asset-<id>-1.xml in dir.
        Path saved = dir.resolve("asset-" + r.out.substring(r.out.indexOf("id=") + 3).trim() + "-1.xml");
        if (System.getenv("DISPLAY") == null) {
            // No desktop to open the file with: the command says so before fetching anything.
            assertEquals(1, r.exit);
            assertTrue(r.err.contains("does not support opening an asset"), r.err);
            assertTrue(Files.notExists(saved));
        } else {
            assertEquals(Files.readString(xml), Files.readString(saved));
        }
    }

    @Test
    void catAndXcatWithNoIdAreAUsageError() throws Exception {
        for (String cmd : new String[] { "cat", "xcat" }) {
            // The exec app runs the bare command without a script, so no id is given.
            ChildJvm r = ChildJvm.run(dir, settings("TCPIP", USER), "--app", "exec", cmd);
            assertEquals(1, r.exit, r.out);
            // Both commands give a usage text starting with expected 'cat, so one check serves for
            // each.
            assertTrue(r.err.startsWith("java.lang.Exception: Invalid usage: expected 'cat "), r.err);
        }
    }

    @Test
    void pingAndAssetIoPerfReportTheBytesTheyMoved() throws Exception {
        // Sizes are decimal: ping 200KB 2 reports pings of 100000 bytes and 200000 in total. The
        // write+read run reports 40000 bytes, which is 2 × 2 × 10000.
        ChildJvm r = script("ping 200KB 2", "asset-io-perf -mode write+read -nb 2 -nbt 2 /perf 10KB",
                "asset-io-perf -mode write -reset -nb 1 /perf 1KB",
                "puts bad=[catch {asset-io-perf -mode write -store {} /perf 1KB} e]",
                "puts count=[xvalue value [asset.query :where namespace='/perf' :action count]]",
                "puts ms=[time -count 2 {server.ping}]");
        assertEquals(0, r.exit, r.err);
        assertTrue(r.out.startsWith(":pings -nb-threads \"2\"\n    :ping\n        :size -bytes \"100000\"\n"), r.out);
        assertTrue(r.out.contains("    :total -units \"bytes\" \"200000\"\n    :time -units \"seconds\""), r.out);
        assertTrue(Pattern.compile("    :rate -units \"[KMG]?B/s\" \"[0-9.]+\"\n").matcher(r.out).find(), r.out);
        // Exactly one Read Results: marker must appear. The first write report falls before it;
        // the read report and the later -reset write, 1000 bytes, fall after it.
        String[] parts = r.out.split("Read Results:");
        assertEquals(2, parts.length, r.out);
        assertTrue(parts[0].contains("Total bytes:        40000 [40 KB]"), r.out);
        assertTrue(parts[1].contains("Number of threads:  2 (used)") && parts[1].contains("Total bytes:        40000 [40 KB]"), r.out);
        assertTrue(parts[1].contains("Total bytes:        1000 [1000 bytes]"), "the write after -reset");
        // catch returns 1 when the command fails, so bad=1 shows the empty -store was refused
        // without ending the script.
        assertTrue(r.out.contains("\nbad=1\n"), "an empty -store is refused: " + r.out);
        // The pattern anchors at the end, so count=1 and an integer from time must be the last two
        // lines; only one asset is left in /perf after all the runs.
        assertTrue(Pattern.compile("\ncount=1\nms=\\d+\n$").matcher(r.out).find(), r.out);
    }
}
