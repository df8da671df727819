package arc.mf.aterm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The diff job: java arc.mf.aterm.AppSelector --app diff a b, run in a child JVM.
 */
class DiffAppTest {

    @TempDir
    Path dir;

    private String diff(byte[] a, byte[] b) throws Exception {
        Path fa = Files.write(dir.resolve("a"), a);
        Path fb = Files.write(dir.resolve("b"), b);
        Path err = dir.resolve("stderr");
        Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "arc.mf.aterm.AppSelector",
                "--app", "diff", fa.toString(), fb.toString())
                .redirectError(err.toFile()).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(p.waitFor(60, TimeUnit.SECONDS), "diff did not finish");
        assertEquals(0, p.exitValue(), Files.readString(err));
        return out.trim();
    }

    @Test
    void printsTheOffsetOfTheFirstDifferenceAndNothingForEqualFiles() throws Exception {
        byte[] data = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
        byte[] changed = data.clone();
        changed[11] = 'X';

        assertEquals("", diff(data, data.clone()));
        assertEquals("Files differ at offset: 11", diff(data, changed));
        assertEquals("Files differ at offset: 10", diff(Arrays.copyOf(data, 10), data));
    }
}
