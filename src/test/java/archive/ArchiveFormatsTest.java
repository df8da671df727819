/*
 * Writes three files under src in a temporary folder and packs them into five archives: an arc
 * archive through FileStorage, zip and jar through java.util.zip, and tar and gzipped tar through
 * the tar command. It reads each archive back through ArchiveRegistry, choosing the reader by MIME
 * type. Each archive must give back exactly the same names, with no folders, and the same bytes.
 */
package archive;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import arc.archive.ArchiveRegistry;
import arc.streams.StreamCopy;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Archives of each format the registered providers read, made here and read back through
 * ArchiveRegistry as downloads and imports read them.
 */
class ArchiveFormatsTest {

    @TempDir
    Path dir;

    private Map<String, byte[]> read(Path archive, String mimeType) throws Exception {
        // Registration runs on every read, so read does not depend on setup done elsewhere.
        ArchiveRegistrar.registerArchives();
        ArchiveInput reader = ArchiveRegistry.createInput(new RandomAccessFileStream(archive.toFile()),
                new SimpleMimeType(mimeType));
        Map<String, byte[]> entries = new TreeMap<>();
        try {
            for (Resource e = reader.getNextEntry(false); e != null; e = reader.getNextEntry(false)) {
                // The expected names include the zero-length empty.txt but no folders, so this
                // check has to drop the folder entries (sub/ in the zip formats, ./ and ./sub/
                // from tar) while keeping the empty file.
                if (!e.isEmpty()) {
                    ByteArrayOutputStream data = new ByteArrayOutputStream();
                    StreamCopy.copySource(e.open(), data);
                    // tar stores names under ./ because it packs the folder ., so that prefix is
                    // removed to compare with the plain names.
                    entries.put(e.getName().replaceFirst("^\\./", ""), data.toByteArray());
                }
            }
        } finally {
            reader.close();
        }
        return entries;
    }

    private void tar(String options, String archive) throws Exception {
        // Needs a tar command on the PATH; -C src makes the stored names relative to src.
        Process p = new ProcessBuilder("tar", options, dir.resolve(archive).toString(), "-C", dir.resolve("src").toString(), ".")
                .inheritIO().start();
        assertEquals(0, p.waitFor());
    }

    private void zip(OutputStream out, Map<String, byte[]> files) throws Exception {
        // A JarOutputStream is already a ZipOutputStream and is used as it is; try-with-resources
        // closes the stream, which writes the zip's closing directory.
        try (ZipOutputStream zip = out instanceof ZipOutputStream ? (ZipOutputStream) out : new ZipOutputStream(out)) {
            // An explicit folder entry, which the reader must leave out.
            zip.putNextEntry(new ZipEntry("sub/"));
            for (Map.Entry<String, byte[]> f : files.entrySet()) {
                zip.putNextEntry(new ZipEntry(f.getKey()));
                zip.write(f.getValue());
            }
        }
    }

    @Test
    void eachFormatGivesBackTheFilesItHolds() throws Exception {
        Map<String, byte[]> files = new TreeMap<>();
        byte[] big = new byte[100000];
        // A fixed seed gives the same 100000 bytes on every run.
        new Random(3).nextBytes(big);
        files.put("big.bin", big);
        files.put("empty.txt", new byte[0]);
        // With sub/ the name is 128 characters, more than the 100 of a tar header's name field, so
        // the tar formats must store it another way; its content is 2500 bytes of repeated text.
        files.put("sub/" + "long-name-".repeat(12) + ".txt", "text\n".repeat(500).getBytes("UTF-8"));
        for (Map.Entry<String, byte[]> f : files.entrySet()) {
            Files.createDirectories(dir.resolve("src").resolve(f.getKey()).getParent());
            Files.write(dir.resolve("src").resolve(f.getKey()), f.getValue());
        }

        FileStorage aar = new FileStorage(dir.resolve("a.aar").toFile(), 6);
        for (Map.Entry<String, byte[]> f : files.entrySet()) {
            aar.copyFrom(null, f.getKey(), new RandomAccessFileStream(dir.resolve("src").resolve(f.getKey()).toFile()));
        }
        aar.prepare();
        zip(Files.newOutputStream(dir.resolve("a.zip")), files);
        zip(new JarOutputStream(Files.newOutputStream(dir.resolve("a.jar"))), files);
        tar("-cf", "a.tar");
        tar("-czf", "a.tar.gz");

        // Each pair names an archive file and the MIME type that picks its reader.
        String[][] formats = { { "a.aar", "application/arc-archive" }, { "a.zip", "application/zip" },
                { "a.jar", "application/java-archive" }, { "a.tar", "application/x-tar" }, { "a.tar.gz", "application/x-gtar" } };
        for (String[] format : formats) {
            Map<String, byte[]> entries = read(dir.resolve(format[0]), format[1]);
            // Names are compared before contents, so a missing or extra entry fails with the
            // format's file name.
            assertEquals(files.keySet(), entries.keySet(), format[0]);
            for (String name : files.keySet()) {
                assertArrayEquals(files.get(name), entries.get(name), format[0] + ": " + name);
            }
        }
    }
}
