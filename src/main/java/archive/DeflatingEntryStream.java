/*
 * Writes an archive to a target stream, mixing uncompressed framing values (ints, longs, strings
 * and single zero bytes) with entry bodies that are deflated when a non-zero level was given.
 * Callers bracket each body with startEntry and finishEntry; in between, writes are checked
 * against the declared length, fed to a CRC32 and counted. A running total of bytes sent to the
 * target serves as the current position, which seekTo can move when the target is seekable.
 */
package archive;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class DeflatingEntryStream extends OutputStream {
    //for writing entries to the archive

    private OutputStream out;
    /**
     * Bytes actually sent to the target, which is the compressed size for deflated bodies; this is
     * also the current position.
     */
    private long totalBytes;
    private long entryBytes;
    /**
     * Upper bound on entryBytes for the open entry, or -1 for no limit.
     */
    private long declaredLength;
    private Deflater deflater;
    /**
     * True only between startEntry and finishEntry, and only when a deflater exists.
     */
    private boolean deflating;
    private byte[] buffer;
    private CRC32 crc;

    public DeflatingEntryStream(OutputStream target, int deflateLevel) {
        out = target;
        declaredLength = -1;
        totalBytes = 0;
        crc = new CRC32();
        if (deflateLevel == 0) {
            deflater = null;
            deflating = false;
        } else {
            deflater = new Deflater(deflateLevel);
            deflating = false;
        }
        // Shared scratch buffer for integers, longs and deflater output; its
        // contents never outlive one call.
        buffer = new byte[1024];
    }

    public final void writeInt(int intValue) throws IOException {  //not compressed
        int byteWriteCount = ByteUtil.writeInt(buffer, 0, intValue);
        out.write(buffer, 0, byteWriteCount);
        totalBytes += byteWriteCount;
    }

    public final long getTotalBytes() {
        return totalBytes;
    }

    public final boolean isSeekable() {
        return (out instanceof SeekableOutputStream && ((SeekableOutputStream) out).isSeekable());
    }

    /**
     * Callers must check isSeekable first, because otherwise the cast throws ClassCastException.
     */
    public final void seekTo(long pos) throws IOException {
        ((SeekableOutputStream) out).seek(pos);
        totalBytes = pos;
    }

    public final void writeNull(boolean sanity) throws IOException {   //not compressed
        out.write(0);
        totalBytes++;
    }

    public final void writeString(String value) throws IOException {   //not compressed
        // Null and the empty string are written the same way, as a zero length prefix with no
        // bytes after it.
        if (value == null) {
            writeInt(0);
        } else {
            // The prefix is the UTF-8 byte count, not the char count, so "é" writes a length of 2.
            byte[] buffer = value.getBytes("UTF-8");
            writeInt(buffer.length);
            if (buffer.length > 0) {
                out.write(buffer, 0, buffer.length);
                totalBytes += buffer.length;
            }
        }
    }

    public final void writeLong(long longValue) throws IOException {  //not compressed
        int byteWriteCount = ByteUtil.writeLong(buffer, 0, longValue);
        out.write(buffer, 0, byteWriteCount);
        totalBytes += byteWriteCount;
    }

    public final long getCrc() {
        return crc.getValue();
    }

    public final void startEntry(long knownEntryLength) {
        entryBytes = 0;
        declaredLength = knownEntryLength;
        crc.reset();
        if (deflater != null) {
            deflating = true;
            deflater.reset();
        }
    }

    public final long getEntryBytes() {
        return entryBytes;
    }

    public final void finishEntry() throws IOException {
        declaredLength = -1;
        if (deflating) {
            // Calling finish and then draining flushes the compressed data still held inside the
            // deflater; without it the tail of the entry would be lost.
            deflater.finish();
            drainDeflater();
            deflating = false;
        }
    }

    @Override
    public final void write(int i) throws IOException {
        // Routed through the array form so that the length check and the CRC also apply to single
        // bytes.
        write(new byte[] {(byte) i}, 0, 1);
    }

    private long drainDeflater() throws IOException {
        long byteCount = 0;
        int byteSendCount = deflater.deflate(buffer, 0, buffer.length);
        while (byteSendCount > 0) {
            out.write(buffer, 0, byteSendCount);
            byteCount += byteSendCount;
            totalBytes += byteSendCount;
            byteSendCount = deflater.deflate(buffer, 0, buffer.length);
        }
        return byteCount;
    }

    @Override
    public final void write(byte[] buffer, int i, int i1) throws IOException {
        if (i1 == 0) return;
        if (declaredLength != -1) {
            // Example: with 100 declared and 90 already written, a 20-byte write throws before
            // anything is written or added to the CRC.
            if (entryBytes + i1 > declaredLength) {
                throw new IOException("Attempt to write past the declared length for archive entry - declared length is: " + declaredLength);
            }
        }
        crc.update(buffer, i, i1);
        if (deflating) {
            deflater.setInput(buffer, i, i1);
            // Compressed output is sent as soon as the deflater produces it; entryBytes counts
            // input bytes while totalBytes counts output bytes.
            drainDeflater();
            entryBytes += i1;
        } else {
            out.write(buffer, i, i1);
            entryBytes += i1;
            totalBytes += i1;
        }
    }

    @Override
    public final void close() throws IOException {
        // This does not finish an open entry, so finishEntry must be called first.
        out.close();
    }
}
