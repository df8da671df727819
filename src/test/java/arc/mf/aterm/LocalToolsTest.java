/*
 * Runs the local tools of --app through AppSelector in a child JVM on files created in a temporary
 * folder; no server is involved. files() rebuilds the same src tree before each test, and each
 * test then runs one tool and checks its output, exit code and the files it writes, comparing them
 * byte for byte where the tool copies, joins or extracts data.
 */
package arc.mf.aterm;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;
import java.util.zip.CRC32;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The local tools of --app (aar, snapshot, copy, io, fsplit, encrypt, pencrypt), each run through
 * AppSelector in a child JVM on files made here.
 */
class LocalToolsTest {

    @TempDir
    Path dir;

    private byte[] big;

    @BeforeEach
    void files() throws Exception {
        // Seeding Random with 7 gives the same 70000 bytes every run; numbers.txt is "1\n2\n3\n"
        // repeated 2000 times, which is 12000 bytes.
        big = new byte[70000];
        new Random(7).nextBytes(big);
        Files.createDirectories(dir.resolve("src/sub"));
        Files.write(dir.resolve("src/big.bin"), big);
        Files.writeString(dir.resolve("src/a.txt"), "hello\n");
        Files.writeString(dir.resolve("src/sub/numbers.txt"), "1\n2\n3\n".repeat(2000));
    }

    private void assertSameFile(Path expected, Path actual) throws Exception {
        assertArrayEquals(Files.readAllBytes(expected), Files.readAllBytes(actual), actual.toString());
    }

    private static void assertOk(ChildJvm r) {
        assertEquals(0, r.exit, r.out + r.err);
    }

    @Test
    void aarCreatesListsVerifiesAndExtractsAnArchive() throws Exception {
        assertOk(ChildJvm.run(dir, "--app", "aar", "-create", "a.aar", "src"));

        ChildJvm list = ChildJvm.run(dir, "--app", "aar", "-list", "a.aar");
        assertOk(list);
        assertTrue(list.out.contains("Version:     2") && list.out.contains("TOC:         true"), list.out);
        // The three files together hold 70000 + 6 + 12000 = 82006 bytes, the total the listing
        // must show.
        long total = big.length + 6 + 6 * 2000;
        assertTrue(list.out.contains("3 file(s), ") && list.out.contains("[" + total + " byte(s)]"), list.out);

        ChildJvm verify = ChildJvm.run(dir, "--app", "aar", "-verify", "a.aar");
        assertOk(verify);
        // A sound archive verifies with no output at all on either stream.
        assertEquals("", verify.out + verify.err);

        Files.createDirectory(dir.resolve("out"));
        ChildJvm extract = ChildJvm.run(dir, "--app", "aar", "-extract", "-v", "a.aar", "out");
        assertOk(extract);
        assertTrue(extract.out.contains("Done: extracted 3 file(s)"), extract.out);
        for (String f : new String[] { "big.bin", "a.txt", "sub/numbers.txt" }) {
            assertSameFile(dir.resolve("src").resolve(f), dir.resolve("out").resolve(f));
        }
    }

    @Test
    void aarVerifyReportsTheCrcErrorOfADamagedArchive() throws Exception {
        // The archive is made with -level 0, and the test then needs the text "1\n2\n3\n" to
        // appear as-is in the archive bytes, since it looks that text up below.
        assertOk(ChildJvm.run(dir, "--app", "aar", "-create", "-level", "0", "a.aar", "src/sub/numbers.txt"));
        byte[] aar = Files.readAllBytes(dir.resolve("a.aar"));
        int at = new String(aar, "ISO-8859-1").indexOf("1\n2\n3\n");
        // Flipping one bit of the stored content leaves the archive's structure intact, so verify
        // must fail on the CRC of entry 1 with exit 1.
        aar[at] ^= 1;
        Files.write(dir.resolve("a.aar"), aar);

        ChildJvm verify = ChildJvm.run(dir, "--app", "aar", "-verify", "a.aar");
        assertEquals(1, verify.exit);
        assertTrue(verify.err.startsWith("AAR: Verify: Error: Archive is corrupt at entry number 1: invalid CRC value."),
                verify.err);
    }

    @Test
    void snapshotCountsTheFilesOfAFolder() throws Exception {
        ChildJvm r = ChildJvm.run(dir, "--app", "snapshot", "-d", "src", "snap.bin");
        assertOk(r);
        assertTrue(r.out.contains("Scanned 3 file(s) - "), r.out);
        // Only the first 16 bytes of the snapshot are checked: two ints equal to 1, then
        // Long.MAX_VALUE.
        try (DataInputStream in = new DataInputStream(Files.newInputStream(dir.resolve("snap.bin")))) {
            assertEquals(1, in.readInt());
            assertEquals(1, in.readInt());
            assertEquals(Long.MAX_VALUE, in.readLong());
        }
    }

    @Test
    void copyPrintsTheChecksumOfTheSource() throws Exception {
        ChildJvm r = ChildJvm.run(dir, "--app", "copy", "-checksum", "src/big.bin", "copy.bin");
        assertOk(r);
        CRC32 crc = new CRC32();
        crc.update(big);
        // The checksum is the CRC32 of the source printed as uppercase hex without leading zeros,
        // the same form Long.toHexString gives.
        assertEquals("Check sum: " + Long.toHexString(crc.getValue()).toUpperCase(), r.out.trim());
        assertSameFile(dir.resolve("src/big.bin"), dir.resolve("copy.bin"));
    }

    @Test
    void ioPrintsItsWriteFigures() throws Exception {
        Files.createDirectory(dir.resolve("io"));
        // 20 blocks of 1024 bytes make 20480 bytes, and a sync every 10 blocks makes 2 syncs; the
        // io folder must be empty after the run.
        ChildJvm r = ChildJvm.run(dir, "--app", "io", "-nb-blocks", "20", "-block-size", "1024", "-fsync",
                "-nb-blocks-before-sync", "10", "io");
        assertOk(r);
        assertTrue(r.out.contains("Writes:\n  Total:       20\n  Total Size:  bytes=20480"), r.out);
        assertTrue(r.out.contains("Syncs:\n  Total:       2 [issued=2]") && r.out.contains("Overall:"), r.out);
        assertEquals(0, dir.resolve("io").toFile().list().length);
    }

    @Test
    void fsplitSplitsAFileIntoPartsAndJoinsThemBack() throws Exception {
        Files.createDirectories(dir.resolve("parts"));
        // 30KB is taken as 30000 bytes, so the 70000-byte file splits into 30000, 30000 and 10000
        // bytes, named big.bin.1 onward.
        ChildJvm split = ChildJvm.run(dir, "--app", "fsplit", "-mode", "split", "-max-size", "30KB", "src/big.bin", "parts");
        assertOk(split);
        assertEquals("Completed: split into 3 parts", split.out.trim());
        assertEquals(30000, Files.size(dir.resolve("parts/big.bin.1")));

        Files.createDirectories(dir.resolve("joined"));
        // join is given the shared prefix parts/big.bin and finds the numbered parts itself.
        ChildJvm join = ChildJvm.run(dir, "--app", "fsplit", "-mode", "join", "parts/big.bin", "joined");
        assertOk(join);
        assertEquals("Completed: joined 3 parts", join.out.trim());
        assertSameFile(dir.resolve("src/big.bin"), dir.resolve("joined/big.bin"));
    }

    @Test
    void encryptStopsAtTheHiddenSalt() throws Exception {
        // The run names its output src/a.txt.enc, then exits 1 with the salt error on stderr.
        ChildJvm r = ChildJvm.run(dir, "--app", "encrypt", "-pw", "secret", "src/a.txt");
        assertEquals(1, r.exit);
        assertTrue(r.out.startsWith("Encrypting... [input=src/a.txt, output=src/a.txt.enc]..."), r.out);
        assertTrue(r.err.contains("salt parameter must not be empty"), r.err);
    }

    @Test
    void pencryptChecksAFileAndStopsAtTheHiddenCipherNames() throws Exception {
        // The first two bytes are 0 and 16, which the tool reads as a 16-byte initialisation
        // vector, leaving 66 - 2 - 16 = 48 bytes of cipher text.
        byte[] encrypted = new byte[2 + 16 + 48];
        encrypted[1] = 16;
        Files.write(dir.resolve("secret.enc"), encrypted);

        // Without -decrypt the tool only inspects the file against src/a.txt and reports its
        // findings with exit 0.
        ChildJvm check = ChildJvm.run(dir, "--app", "pencrypt", "secret.enc", "src/a.txt");
        assertOk(check);
        assertTrue(check.out.contains("Details:        Encrypted: 16 byte initialisation vector, 48 byte(s) of cipher text"),
                check.out);
        assertTrue(check.out.contains("Reason:         Source may not be encrypted"), check.out);

        // Decrypting exits 1 with the message that the value is hidden in this source.
        ChildJvm decrypt = ChildJvm.run(dir, "--app", "pencrypt", "-decrypt", "-pw", "secret", "secret.enc");
        assertEquals(1, decrypt.exit);
        assertTrue(decrypt.err.contains("The value is hidden in this source"), decrypt.err);
    }
}
