/*
 * Computes CRC32 checksums in two ways: incrementally, as a CRC32 subclass, or over a stream
 * through static helpers that read in bounded chunks. An instance built with a fixed value reports
 * that value from getValue and getChecksum instead of the running CRC, so a checksum computed
 * elsewhere can be shown through the same type.
 */
package archive;

import arc.streams.StreamCopy;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

public final class Crc32Checksum extends CRC32 {
    /**
     * When non-null, this replaces the running CRC in getValue; only the value constructor sets
     * it.
     */
    private Long fixedValue = null;

    public Crc32Checksum() {
    }

    public Crc32Checksum(long value) {
        this.fixedValue = value;
    }

    @Override
    public final long getValue() {
        if (this.fixedValue == null) {
            return super.getValue();
        }
        return this.fixedValue.longValue();
    }

    public static long checksum(InputStream inputStream) throws IOException {
        // Long.MAX_VALUE as the limit means the whole stream is read.
        return checksumLimited(inputStream, 9_223_372_036_854_775_807L);
    }

    public static long checksumLimited(InputStream inputStream, long limit) throws IOException {
        return computeChecksum(inputStream, limit, null).checksum;
    }

    private static ChecksumResult computeChecksum(InputStream inputStream, long limit, StatusCheck callback) throws IOException {
        CRC32 crc = new CRC32();
        byte[] buffer = StreamCopy.allocateBuffer(limit);
        try {
            // A limit of -1 means read to the end of the stream.
            if (limit == -1) {
                limit = 9_223_372_036_854_775_807L;
            }
            int read;
            long total = 0L;
            while (true) {
                // Each read is shortened so the total never passes the limit; e.g. limit 10000
                // with a 4096-byte buffer reads 4096, then 4096, then 1808.
                int toRead = buffer.length;
                if (total + toRead > limit) {
                    toRead = (int) (limit - total);
                }
                read = inputStream.read(buffer, 0, toRead);
                // The loop ends at end of stream or once total reaches the limit, whichever comes
                // first.
                if (read != -1) {
                    crc.update(buffer, 0, read);
                    total += read;
                    if (total < limit) {
                        continue;
                    }
                }
                return new ChecksumResult(total, crc.getValue());
            }
        } finally {
            StreamCopy.releaseBuffer(buffer);
        }
    }

    public final long getChecksum() {
        return getValue();
    }
}
