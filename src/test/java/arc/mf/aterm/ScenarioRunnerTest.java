/*
 * Runs the scenario runner, --app test, in a child JVM against the base class's server. Each
 * thread runs the Tcl scenario for its cycles, and the test checks the printed summary, parses the
 * "created" lines the script puts, and then queries the server with --app exec to check what was
 * left behind. The second test checks that a Tcl error ends its thread in that cycle while the run
 * still completes and prints its summary.
 */
package arc.mf.aterm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * The scenario runner (--app test) against the stand-in server: AppSelector in a child JVM.
 */
class ScenarioRunnerTest extends StandInServerTest {

    /** Each thread works in a namespace named after its Java thread: create, read back, destroy. */
    private static final String SCENARIO = String.join("\n",
            "package require java",
            "set ns /scenario/[[java::call Thread currentThread] getName]",
            "if { [regexp {>false<} [asset.namespace.exists :namespace $ns]] } {",
            "    asset.namespace.create :namespace -all true $ns",
            "}",
            "regexp {<id[^>]*>([0-9]+)</id>} [asset.create :namespace $ns :name cycle] -> id",
            "if { ![regexp \"<path>$ns/cycle</path>\" [asset.get :id $id]] } { error \"asset $id is not $ns/cycle\" }",
            "asset.destroy :id $id",
            "puts \"created $id in $ns\"", "");

    @Test
    void threadsRunTheirCyclesOnTheServerAndTheSummaryCountsThem() throws Exception {
        Files.writeString(dir.resolve("cycle.tcl"), SCENARIO);
        // Three threads with four cycles each make 12 cycles, all running the same scenario file,
        // so there is one scenario type.
        ChildJvm r = ChildJvm.run(dir, settings("TCPIP", USER), "--app", "test", "cycle.tcl", "thread.count=3", "cycles=4");
        assertEquals(0, r.exit, r.err);
        assertTrue(r.out.contains("Summary:\n   Total number of threads:         3\n"
                + "   Total number of scenarios types: 1\n   Total number of scenarios:       3\n"
                + "   Total number of cycles:          12\n"), r.out);
        // Per-cycle progress lines appear only with verbose, which this run does not set.
        assertFalse(r.out.contains("executing cycle"), r.out);

        Set<String> ids = new HashSet<>();
        Map<String, Integer> perNamespace = new HashMap<>();
        // Each cycle prints its asset id and namespace; 12 distinct ids show a new asset per
        // cycle, and 3 namespaces with 4 lines each show each thread kept to its own namespace.
        Matcher m = Pattern.compile("created (\\d+) in (/scenario/Thread-\\d+)").matcher(r.out);
        while (m.find()) {
            ids.add(m.group(1));
            perNamespace.merge(m.group(2), 1, Integer::sum);
        }
        assertEquals(12, ids.size(), r.out);
        assertEquals(3, perNamespace.size(), r.out);
        assertTrue(perNamespace.values().stream().allMatch(n -> n == 4), r.out);

        // The namespaces outlive the run, while the asset count must be 0 because each cycle
        // destroyed the asset it created.
        ChildJvm state = ChildJvm.run(dir, settings("TCPIP", USER), "--app", "exec", "asset.namespace.list", ":namespace", "/scenario",
                ";", "asset.query", ":action", "count");
        assertEquals(0, state.exit, state.err);
        for (String ns : perNamespace.keySet()) {
            assertTrue(state.out.contains("\"" + ns.substring("/scenario/".length()) + "\""), state.out);
        }
        assertTrue(state.out.contains(":value \"0\""), state.out);
    }

    @Test
    void aTclErrorAbortsTheThreadInThatCycleAndIsReported() throws Exception {
        Files.writeString(dir.resolve("bad.tcl"), "server.ping\nerror \"no such thing\"\n");
        // With cycles=2 the error in cycle 1 ends the only thread, so cycle 2 never starts, yet
        // the run exits 0 and prints its summary.
        ChildJvm r = ChildJvm.run(dir, settings("TCPIP", USER), "--app", "test", "bad.tcl", "cycles=2", "verbose=yes");
        assertEquals(0, r.exit, r.err);
        assertTrue(r.out.contains("Scenario thread [id=0, name=bad.tcl]: executing cycle 1 of 2\n"), r.out);
        assertTrue(r.out.contains("Scenario thread [id=0, name=bad.tcl]: error in cycle 1 of 2: aborting"), r.out);
        assertFalse(r.out.contains("completed cycle"), r.out);
        assertFalse(r.out.contains("cycle 2 of 2"), r.out);
        // The Tcl error reaches stderr wrapped as Shell$ExScriptExecute and keeps the script's
        // message.
        assertTrue(r.err.contains("Shell$ExScriptExecute") && r.err.contains("no such thing"), r.err);
        assertTrue(r.out.contains("Summary:"), r.out);
    }
}
