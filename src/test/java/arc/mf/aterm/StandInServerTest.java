package arc.mf.aterm;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;

import stubs.server.DataServer;

/**
 * A test of jobs that talk to the server: the stand-in server runs on 127.0.0.1 while the test
 * class runs, and each test has a working folder for its child JVMs.
 */
abstract class StandInServerTest {

    static DataServer server;

    /** The logon settings of the stand-in's user. */
    static final String[] USER = { "-Dmf.domain=system", "-Dmf.user=manager", "-Dmf.password=change_me" };

    @TempDir
    Path dir;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 takes any free port, and settings reads the chosen one back from server.port. The
        // user given here matches USER, so a child JVM started with those settings can log on.
        server = DataServer.start(0, "system:manager:change_me");
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    /** The settings that point a child JVM at the stand-in over the transport, then more options. */
    static List<String> settings(String transport, String... more) {
        // This is copied into an ArrayList because List.of is fixed-size and the extra options are
        // appended after it.
        List<String> o = new ArrayList<>(List.of("-Dmf.host=127.0.0.1", "-Dmf.port=" + server.port,
                "-Dmf.transport=" + transport));
        o.addAll(List.of(more));
        return o;
    }
}
