package arc.mf.aterm;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs java arc.mf.aterm.AppSelector with the given arguments in a child JVM, as a user runs the
 * jar, in the given working folder, which is also its user home (so its configuration folder).
 */
final class ChildJvm {

    final int exit;
    final String out;
    final String err;

    private ChildJvm(int exit, String out, String err) {
        this.exit = exit;
        this.out = out;
        this.err = err;
    }

    static ChildJvm run(Path dir, String... args) throws Exception {
        return run(dir, List.of(), args);
    }

    /** The same, with JVM options such as -Dmf.host=127.0.0.1 before the class name. */
    static ChildJvm run(Path dir, List<String> jvmOptions, String... args) throws Exception {
        // The child uses the same java and class path as the tests. user.home points at dir, so
        // its configuration folder lies there.
        List<String> cmd = new ArrayList<>(Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "-Duser.home=" + dir));
        // JVM options must come before the class name. After it they would be program arguments.
        cmd.addAll(jvmOptions);
        cmd.add("arc.mf.aterm.AppSelector");
        cmd.addAll(Arrays.asList(args));
        // Stderr goes to a file, so only stdout needs draining. Reading both pipes in one thread
        // could block if the child filled stderr.
        Path err = Files.createTempFile(dir, "stderr", ".txt");
        Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectError(err.toFile()).start();
        // Closing stdin gives the child end of input at once, so a command that reads input does
        // not wait.
        p.getOutputStream().close();
        // This is read before waiting, so a full stdout pipe cannot stall the child.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(p.waitFor(120, TimeUnit.SECONDS), String.join(" ", args) + " did not finish");
        String text = Files.readString(err);
        Files.delete(err);
        // exitValue is valid here because waitFor returned true.
        return new ChildJvm(p.exitValue(), out, text);
    }
}
