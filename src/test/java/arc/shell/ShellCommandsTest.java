/*
 * Tests the shell's local commands by building a Shell whose only commands are those a
 * ShellCommandSet registers, then running Tcl script lines and checking the returned strings, the
 * printed output or the thrown messages. Each test gets its own temporary folder, which also
 * serves as the user home, and its own output buffer. eval returns a script's result, error
 * gathers the message chain of what a script throws, and output reads everything printed so far.
 * The tests cover XML queries and edits, sourcing and process execution, timing, variable
 * substitution, try/catch/finally, and test blocks with timing records.
 */
package arc.shell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import arc.shell.test.TestCmd;
import archive.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The shell's local commands, run as typed lines through the Tcl shell.
 */
class ShellCommandsTest {

    @TempDir
    Path dir;

    /**
     * The shell prints into this buffer through an autoflushing PrintStream, and output() reads it
     * back.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Shell shell;

    @BeforeEach
    void buildShell() {
        // As Execute.configureShell does, without a server: the commands that ShellCommandSet registers are
        // copied into a new shell. Its key stores lie in the configuration folder in the user home.
        System.setProperty("user.home", dir.toString());
        ShellCommandSet shell2 = ShellCommandSet.create(null);
        shell2.registerCommands();
        shell = new Shell(new PrintStream(out, true));
        // The new shell's table is emptied first, so only the commands copied from the set are
        // available.
        shell.clearCommands();
        shell.registerCommands(shell2.commands.getCommands());
    }

    private String eval(String script) {
        return shell.evalScript(script);
    }

    /** The message of what the script throws, with the messages of its causes. */
    private String error(String script) {
        try {
            shell.evalScript(script);
        } catch (Throwable t) {
            // String.valueOf turns a null message into the text "null", so the builder always has
            // a value.
            StringBuilder sb = new StringBuilder(String.valueOf(t.getMessage()));
            // Each cause goes on its own line after "-> ", so a test can match a message at any
            // depth, such as an XPath syntax error beneath the command's own message.
            for (Throwable c = t.getCause(); c != null; c = c.getCause())
                sb.append("\n-> ").append(c.getMessage());
            return sb.toString();
        }
        // This sits after the try block, so the catch cannot swallow it as if it were the script's
        // error.
        throw new AssertionError("no error from: " + script);
    }

    private String output() {
        // The buffer is never cleared, so each call also returns everything printed earlier in the
        // same test.
        return out.toString(StandardCharsets.UTF_8);
    }

    @Test
    void xmlCommands() throws Exception {
        // In this notation ":name" starts an element, "-b 1" gives it an attribute and "<" ">"
        // enclose its children, which gives the document checked below.
        eval("set d [xnew {:a -b 1 < :c 2 :d 3 :c 5 >}]");
        assertEquals("<result><a b=\"1\"><c>2</c><d>3</d><c>5</c></a></result>", eval("set d"));
        assertEquals("<result/>", eval("xnew"));
        assertEquals("<result><a>x</a><b>y</b></result>", eval("xnew {:a x \n :b y}"));
        assertEquals("0", eval("xcount / $d"));
        // xvalue returns only the first match (2), while xvalues joins every match ("2 5").
        assertEquals("2|1|2 5", eval("join [list [xvalue a/c $d] [xvalue a/@b $d] [xvalues a/c $d]] |"));
        assertEquals("<result><d>3</d></result>", eval("xelement a/d $d"));
        assertEquals("<result><c>2</c><c>5</c></result>", eval("xelements a/c $d"));
        assertEquals("2 1 0", eval("list [xcount a/c $d] [xexists a/d $d] [xexists a/x $d]"));
        assertEquals("9", eval("xvalue a/e [xadd $d [xnew {:e 9}] a]"));
        assertEquals("0", eval("xexists a/d [xremove a/d $d]"));
        assertEquals("42", eval("xvalue a/d [xset a/d $d 42]"));
        assertEquals("2 1 2", eval("set m [xmerge $d [xnew {:f 1}] [xnew {:g 2}]]; list [xvalue a/c $m] [xvalue f $m] [xvalue g $m]"));
        assertEquals("2 5 undefined", eval("list [xmin a/c $d] [xmax a/c $d] [xmin a/x $d]"));
        // Min 9 and max 10 show that values are compared as numbers: as strings, "10" would sort
        // before "9".
        assertEquals("9 10", eval("set n [xnew {:c 10 :c 9}]; list [xmin c $n] [xmax c $n]"));
        assertEquals("a&lt;b &amp; &quot;c&quot;&gt;", eval("xsafe {a<b & \"c\">}"));
        assertEquals("a \\\"b\\\" c", eval("ssafe {a \"b\" c}"));
        assertEquals("a\\[b\\]\\{c\\}", eval("tsafe {a[b]{c}}"));
        assertEquals(":result < :a -b \"1\" < :c \"2\" :d \"3\" :c \"5\" > > ", eval("xtoshell $d"));
        eval("xdisplay $d");
        assertTrue(output().contains(":a -b \"1\""), output());

        File xml = dir.resolve("d.xml").toFile(), sh = dir.resolve("d.txt").toFile();
        // A plain xwrite stores XML, while -shell stores the shell notation that xtoshell
        // produces.
        eval("xwrite " + xml + " $d; xwrite -shell " + sh + " $d");
        assertEquals("2 5", eval("xvalues a/c [xread " + xml + "]"));
        assertTrue(Files.readString(sh.toPath()).startsWith(":result <"), Files.readString(sh.toPath()));

        String syntax = error("xvalue {a/c[} $d");
        assertTrue(syntax.contains("function: xvalue") && syntax.contains("Syntax error in XPath"), syntax);
        String parse = error("xcount a {<a><b></a>}");
        assertTrue(parse.contains("xcount: XML parse error"), parse);
        assertTrue(error("xremove a/x $d").contains("Node a/x not found"));
        assertTrue(error("xvalue a").contains("Expected xvalue <path> <doc>"));
    }

    @Test
    void scriptHelpers() throws Exception {
        Files.writeString(dir.resolve("a.tcl"), "set inner $v\nset before changed\nexport kept yes\n");
        Files.createDirectories(dir.resolve("sub"));
        Files.writeString(dir.resolve("sub/b.tcl"), "export seen $v\n");
        eval("set before orig");
        // -v=one sets v inside the sourced script.
        eval("source -v=one " + dir.resolve("a.tcl"));
        // a sourced script's variable changes are undone at its end, exported ones stay
        assertEquals("0 orig yes one", eval("list [info exists inner] $before $kept $v"));
        // Sourcing the folder reaches sub/b.tcl, and its export makes seen visible here.
        assertEquals("two", eval("source -v=two " + dir + "; set seen"));

        // With -return output the result is the program's standard output, including the trailing
        // newline.
        assertEquals("hi there\n", eval("exec -return output /bin/echo hi there"));
        // Without -return the result is the exit status.
        assertEquals("3", eval("exec /bin/sh -c {exit 3}"));
        assertTrue(error("exec -return output /bin/sh -c {echo oops; exit 2}").contains("Execution failed [status=2]: oops"));
        assertTrue(error("exec no-such-program").contains("No search path"));

        // time returns the elapsed milliseconds, so a 50ms sleep yields at least 50.
        assertTrue(Long.parseLong(eval("time {sleep 50ms}")) >= 50);
        assertEquals("2", eval("set n 0; time -count 2 {incr n}; set n"));
        assertTrue(error("sleep 10x").contains("expected time of the form '<number>[s|ms]'"));
        // greet comes from the -greet option and name from the shell variable, the ifdef block for
        // the undefined nope is dropped and the ifndef block is kept, which gives "Hi World!".
        assertEquals("Hi World!", eval("set name World; varsub -greet=Hi "
                + "{<!--#mf:variable greet--> <!--#mf:variable name--><!--#mf:ifdef nope-->?<!--#mf:endif nope-->"
                + "<!--#mf:ifndef nope-->!<!--#mf:endif nope-->}"));
        assertTrue(error("varsub {<!--#mf:variable missing-->}").contains("missing"));
        eval("version");
        assertTrue(output().contains("version"), output());
        assertTrue(error("source " + dir.resolve("none.tcl")).contains("none.tcl"));
    }

    @Test
    void tryCatchFinally() {
        // The exception variable holds the class name, and msg ends with ": boom".
        assertEquals("arc.shell.Shell$ExExecute 1",
                eval("try { error boom } catch { Exception e msg } { set got \"$e [string match {*: boom*} $msg]\" }; set got"));
        assertEquals("1", eval("set n 0; try { error x } catch { Exception e } { } finally { incr n }; set n"));
        assertEquals("2 done", eval("try { set a 2 } finally { set f done }; list $a $f"));
        // Catch clauses are tried in order: IOException does not match, so the Exception clause
        // sets r.
        assertEquals("exception", eval("try { error x } catch { IOException e } { set r io } "
                + "catch { Exception e } { set r exception }; set r"));
        // With no matching catch clause, the original error propagates.
        assertTrue(error("try { error inner } catch { java.io.IOException e } { set r io }").contains("inner"));
        assertTrue(error("try { error x } catch { Exception e } { throw {new failure} }").contains("new failure"));
        assertTrue(error("try { error first } catch { Exception e } { throw e }").contains("first"));
        assertTrue(error("try { set a 1 }").contains("Expected 'try { script }"));
    }

    @Test
    void testAndFailWithRecord() throws Exception {
        assertTrue(error("fail reason").contains("fail command is only used within a test command block"));
        eval("test t1 { set a 1 }");
        // A nested test's name is joined to its parent's with a dot, and -onfail=continue reports
        // the failure without throwing.
        eval("test outer -onfail=continue { test inner { fail {inner broke} } }");
        assertTrue(output().contains("Test PASS, test: t1"), output());
        assertTrue(output().contains("Test FAIL, test: outer.inner, duration: "), output());
        assertTrue(output().contains("reason: inner broke"), output());
        // With -onfail=stop, the failure report is thrown.
        assertTrue(error("test stopper -onfail=stop { fail {stop now} }").contains("Test FAIL, test: stopper"));

        File rec = dir.resolve("rec").toFile();
        // The body runs for two cycles and the finally block runs afterwards, as the check on
        // cleaned shows.
        eval("test r -record=" + rec + " -cycles=2 { sleep 5ms } finally { set cleaned yes }");
        eval("test r -record=" + rec + " { sleep 200ms }");
        assertEquals("yes", eval("set cleaned"));
        String[] files = rec.list();
        // The log has two lines across two invocations, although the first invocation ran two
        // cycles.
        assertEquals(4, files.length, String.join(",", files));
        String log = Files.readString(rec.toPath().resolve("r_execution_times.log"));
        assertEquals(2, log.split("\n").length, log);
        // The 200ms run, set against the earlier 5ms runs, is flagged SLOWER.
        assertTrue(output().contains("Regression Analysis:") && output().contains("SLOWER: r:"), output());
        // A Tcl error inside a test block still reaches the caller as a thrown error.
        assertFalse(error("test e { error tclfail }").isEmpty());
    }
}
