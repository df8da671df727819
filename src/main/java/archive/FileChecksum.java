/*
 * Computes the CRC32 of a file's first limit bytes and closes the file afterwards, even if reading
 * fails.
 */
package archive;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileChecksum {
    File file;

    /**
     * Crc32Checksum treats a limit of -1 as no limit.
     */
    public long checksum(long limit) throws IOException {
        FileInputStream fileInputStream = new FileInputStream(this.file);
        try {
            return Crc32Checksum.checksumLimited(fileInputStream, limit);
        } finally {
            fileInputStream.close();
        }
    }

    public FileChecksum(File file) {
        this.file = file;
    }
}
