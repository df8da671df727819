/*
 * Runs the command-line client the way a user does: each test starts AppSelector in a child JVM
 * against the server from the base class, with JVM options from the base class's settings, then
 * checks stdout, stderr and the exit code. The exec helper adds the "--app exec" prefix, while the
 * script tests call ChildJvm directly with "--app script". Across these tests the asserted exit
 * codes are 0 for success, 1 for a command or script error, 2 for a refused logon or token, and 3
 * for a session that has ended.
 */
package arc.mf.aterm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The command-line client (--app exec, --app script) against the stand-in server, run as a user
 * runs it: AppSelector in a child JVM.
 */
class ClientJobsTest extends StandInServerTest {

    /**
     * Puts "--app exec" before the caller's words, so exec(o, "server.ping") runs with arguments
     * --app exec server.ping, while the options list goes before the class name as JVM options.
     */
    private ChildJvm exec(List<String> options, String... args) throws Exception {
        String[] a = new String[args.length + 2];
        a[0] = "--app";
        a[1] = "exec";
        System.arraycopy(args, 0, a, 2, args.length);
        return ChildJvm.run(dir, options, a);
    }

    @Test
    void aServicePrintsItsReplyAsATreeOrAsXmlOverEitherTransport() throws Exception {
        // Both transports must give byte-for-byte the same reply, so any formatting difference
        // between them fails here.
        for (String transport : new String[] { "TCPIP", "HTTP" }) {
            ChildJvm tree = exec(settings(transport, USER), "asset.namespace.exists", ":namespace", "/");
            assertEquals(0, tree.exit, tree.err);
            // The default output is the indented tree form; trim drops the trailing newline before
            // the comparison.
            assertEquals(":result\n    :exists -namespace \"/\" \"true\"", tree.out.trim());

            // A fresh settings list is built for each run so that -Dmf.result=xml affects only
            // this second call and the tree run above keeps the default format.
            List<String> xml = settings(transport, USER);
            xml.add("-Dmf.result=xml");
            ChildJvm x = exec(xml, "asset.namespace.exists", ":namespace", "/");
            assertEquals(0, x.exit, x.err);
            assertTrue(x.out.contains("<exists namespace=\"/\">true</exists>"), x.out);
        }
    }

    @Test
    void aChainRunsEachCommandWithSettingsFromAConfigurationFile() throws Exception {
        // The connection settings come only from this key=value file, named by -Dmf.cfg, with the
        // port taken from the running server; no settings() options are passed.
        Path cfg = Files.writeString(dir.resolve("mf.cfg"), "host=127.0.0.1\nport=" + server.port
                + "\ntransport=tcpip\ndomain=system\nuser=manager\npassword=change_me\n");
        // A lone ";" separates two commands in one invocation, and the second must see the
        // namespace the first created.
        ChildJvm r = exec(List.of("-Dmf.cfg=" + cfg), "asset.namespace.create", ":namespace", "/chained", ";",
                "asset.namespace.exists", ":namespace", "/chained");
        assertEquals(0, r.exit, r.err);
        assertTrue(r.out.contains(":exists -namespace \"/chained\" \"true\""), r.out);
    }

    @Test
    void logonPrintsTheSessionWhichLogoffEnds() throws Exception {
        ChildJvm logon = exec(settings("HTTP", USER), "logon", "system", "manager", "change_me");
        assertEquals(0, logon.exit, logon.err);
        // logon prints only the session id, expected as exactly 32 lowercase hex digits.
        String sid = logon.out.trim();
        assertTrue(sid.matches("[0-9a-f]{32}"), sid);

        // This run carries the session id in place of the USER logon; after logoff the same
        // options must fail with exit 3.
        List<String> withSid = settings("HTTP", "-Dmf.sid=" + sid);
        assertEquals(0, exec(withSid, "server.ping").exit);
        List<String> logoff = settings("HTTP", USER);
        logoff.add("-Dmf.sid=" + sid);
        assertEquals(0, exec(logoff, "logoff").exit);
        assertEquals(3, exec(withSid, "server.ping").exit, "the session has ended");

        // A wrong password over TCPIP is refused with exit 2, the same code the token test
        // expects.
        assertEquals(2, exec(settings("TCPIP", USER), "logon", "system", "manager", "wrong").exit);
    }

    @Test
    void aTokenIsSentInPlaceOfALogon() throws Exception {
        // The stand-in knows no token, so it answers with an authentication failure.
        assertEquals(2, exec(settings("TCPIP"), "-token", "T0", "-app", "A", "server.ping").exit);
    }

    @Test
    void helpListsTheCommandsAndDescribesAService() throws Exception {
        ChildJvm all = exec(settings("TCPIP", USER), "help");
        assertEquals(0, all.exit, all.err);
        // The full list puts a tab before each name, covering both server services and local
        // commands such as cd.
        assertTrue(all.out.contains("\tasset.namespace.exists\n") && all.out.contains("\tcd\n"), all.out);

        ChildJvm one = exec(settings("TCPIP", USER), "help", "asset.namespace.exists");
        assertEquals(0, one.exit, one.err);
        assertTrue(one.out.startsWith("help: asset.namespace.exists"), one.out);
        assertTrue(one.out.contains("Tells whether a namespace exists."), one.out);
    }

    @Test
    void versionAndUsageNeedNoServer() throws Exception {
        // No JVM options are passed, so neither command may contact a server; version prints
        // "development" before the usage text.
        ChildJvm v = exec(List.of(), "version", ";", "-help");
        assertEquals(0, v.exit, v.err);
        assertTrue(v.out.startsWith("development\nUsage:"), v.out);
    }

    @Test
    void anUnknownServiceIsAnError() throws Exception {
        ChildJvm r = exec(settings("TCPIP", USER), "no.such.service", ":a", "b");
        // An unknown service name reaches the interpreter as an unknown Tcl command, so it is
        // reported on stderr with exit 1.
        assertEquals(1, r.exit);
        assertTrue(r.err.contains("invalid command name \"no.such.service\""), r.err);
    }

    @Test
    void noguiNeedsAConsole() throws Exception {
        // ChildJvm runs the child with redirected streams, so it gets no console; the command
        // reports that on stderr yet still exits 0.
        ChildJvm r = exec(settings("TCPIP", USER), "nogui");
        assertEquals(0, r.exit, r.err);
        assertTrue(r.err.contains("aterm: cannot access console"), r.err);
    }

    @Test
    void aScriptMixesLocalCommandsAndServiceCalls() throws Exception {
        // xvalue takes the exists value out of the reply that set stored in r, so the script
        // prints exists=true.
        Path script = Files.writeString(dir.resolve("s.tcl"), String.join("\n",
                "asset.namespace.create :namespace /scripted",
                "set r [asset.namespace.exists :namespace /scripted]",
                "puts \"exists=[xvalue exists $r]\"", ""));
        List<String> o = settings("HTTP", USER);
        String[] args = { "--app", "script", script.toString() };
        ChildJvm r = ChildJvm.run(dir, o, args);
        assertEquals(0, r.exit, r.err);
        assertEquals("exists=true", r.out.trim());
    }

    @Test
    void aScriptNamedByARelativePathSourcesFilesAndFoldersBesideIt() throws Exception {
        // The script is named relative to the working folder, so its source calls resolve beside
        // job/rel.tcl: the folder lib runs a.tcl, sub.tcl runs next, and missing.tcl fails as
        // job/missing.tcl.
        Files.createDirectories(dir.resolve("job/lib"));
        Files.writeString(dir.resolve("job/rel.tcl"), "source lib\nsource sub.tcl\nsource missing.tcl\n");
        Files.writeString(dir.resolve("job/lib/a.tcl"), "puts lib\n");
        Files.writeString(dir.resolve("job/sub.tcl"), "puts sub\n");
        ChildJvm r = ChildJvm.run(dir, settings("TCPIP", USER), "--app", "script", "job/rel.tcl");
        assertEquals("lib\nsub", r.out.trim());
        // The earlier output is kept, but the failed source makes the whole run exit 1.
        assertEquals(1, r.exit);
        assertTrue(r.err.contains("java.io.FileNotFoundException: job/missing.tcl"), r.err);
    }

    @Test
    void peerRoutesAServiceCall() throws Exception {
        // peer df passes server.ping on under the name df, and the reply printed here is a zero
        // byte size.
        ChildJvm r = exec(settings("TCPIP", USER), "peer", "df", "server.ping");
        assertEquals(0, r.exit, r.err);
        assertEquals(":result\n    :size -bytes \"0\"", r.out.trim());
    }
}
