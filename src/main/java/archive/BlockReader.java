package archive;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads fixed-size block headers; position doubles as a state flag, with Long.MIN_VALUE meaning no
 * block is pending.
 */
public final class BlockReader {
    /** Source stream; not assigned in this class. */
    private InputStream reader;

    /** Position of the current block; Long.MIN_VALUE when none is read. */
    public long position;

    /** Block header buffer; not assigned in this class. */
    private byte[] intro;

    private long blockCount;

    public final boolean hasNext() throws IOException {
        if (position != Long.MIN_VALUE) {
            return true;
        }
        // A header is read only when the whole of it is already buffered, so hasNext never blocks
        // waiting for more bytes.
        if (reader.available() >= intro.length) {
            readBlock();
            return true;
        } else {
            return false;
        }
    }

    public void readBlock() throws IOException {
        Util.readFully(reader, intro);
        position = ByteUtil.readLong(intro, 0);
        // The int at offset 8 is read and discarded; the header is at least 12 bytes long.
        ByteUtil.readInt(intro, 8);
        blockCount++;
    }

    public final boolean isEndOfStream() {
        // A block position of -1 marks the end of the stream.
        if (position == -1) {
            return true;
        }
        return false;
    }

    public final InputStream detach() {
        // Resets the state so the next hasNext reads a fresh header.
        position = Long.MIN_VALUE;
        return reader;
    }
}
