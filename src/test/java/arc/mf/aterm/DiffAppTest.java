/*
 * Checks the diff job by writing two byte arrays as files a and b in a temporary folder, running
 * the job in a child JVM and comparing its trimmed output. Equal files print nothing, and
 * otherwise the job prints the offset of the first byte that differs.
 */
package arc.mf.aterm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The diff job: java arc.mf.aterm.AppSelector --app diff a b, run in a child JVM.
 */
class DiffAppTest {

    @TempDir
    Path dir;

    private String diff(byte[] a, byte[] b) throws Exception {
        Files.write(dir.resolve("a"), a);
        Files.write(dir.resolve("b"), b);
        ChildJvm r = ChildJvm.run(dir, "--app", "diff", "a", "b");
        assertEquals(0, r.exit, r.err);
        return r.out.trim();
    }

    @Test
    void printsTheOffsetOfTheFirstDifferenceAndNothingForEqualFiles() throws Exception {
        byte[] data = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
        byte[] changed = data.clone();
        changed[11] = 'X';

        assertEquals("", diff(data, data.clone()));
        // Only index 11 was changed, so the first difference is at offset 11.
        assertEquals("Files differ at offset: 11", diff(data, changed));
        // The first ten bytes are equal and one file ends there, so the difference is reported at
        // offset 10, the shorter file's length.
        assertEquals("Files differ at offset: 10", diff(Arrays.copyOf(data, 10), data));
    }
}
