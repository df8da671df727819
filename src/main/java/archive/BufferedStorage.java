package archive;

import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;

import lombok.SneakyThrows;

/**
 * Writes an archive as a header, then entries framed by start and end magic values with their size
 * and CRC32, then a chain of index blocks listing the entry start offsets.
 */
public class BufferedStorage extends ArchiveEntryWriter {

    private DeflatingEntryStream out;
    private String comment;
    private boolean headerWritten;
    private long indexOffset;
    private long[] blockOffsets;
    private boolean randomAccess;
    private int blockSize;
    private int blockCount;
    private long entrySize;
    private long entryStart;
    private long sizeOffset;

    @SneakyThrows
    public BufferedStorage(OutputStream out, int blockSize, String comment, boolean randomAccess)  {
        // A block size of zero or less is stored as 0.
        if (blockSize <= 0)
            blockSize = 0;
        this.out = new DeflatingEntryStream(out, blockSize);
        this.comment = comment;
        this.blockSize = blockSize;
        entrySize = -1;
        headerWritten = false;
        indexOffset = -1;
        // Holds up to 10,000 entry offsets; finish() writes an index block when that count is
        // reached.
        blockOffsets = new long[10*1000];
        blockCount = 0;
        // Random access is taken from the stream rather than the argument: a stream that cannot
        // seek gets an archive without an index.
        this.randomAccess = this.out.isSeekable();
    }

    @Override
    @SneakyThrows
    public void begin(String path, String name, long size) {
        // A size of -1 means unknown. It is accepted only with random access, where finish()
        // patches in the real size.
        if (size == -1 && !getRandomAccess())
            throw new Exception("Arcitecta Archive Format only supports entries of a known size. Cannot add " + name);
        // The header is written once, before the first entry.
        if (!headerWritten) {
            /* header begins with a 64 bit magic value. */
            out.writeLong(132623518077183L);
            /* elements:
             *
             * 1. 32 bit format version
             * 2. string containing date and time
             * 3. comment string
             * 4. 32 bit deflation block size
             * 5. 64 bit random access index seek location
             */

            /* version 2 */
            out.writeInt(2);
            /* time now, including default timezone */
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss Z", Locale.ENGLISH);
            out.writeString(sdf.format(Time.currentDate()));
            if (comment == null)
                out.writeString("");
            else
                out.writeString(comment);
            out.writeInt(blockSize);
            /* 64-bit integer offset of index block */
            indexOffset = out.getTotalBytes();
            out.writeLong(-1);
            headerWritten = true;
        }
        // The offset of the entry's start magic is what the index records.
        entryStart = out.getTotalBytes();
        /* 64 bit magic value marking beginning of entry */
        out.writeLong(280379743338240L);
        /* elements:
         *
         * 1. string containing name of entry
         * 2. string containing path
         * 3. boolean flag
         * 4. 64 bit integer size of entry
         */

        out.writeString(name);
        out.writeString(path);
        out.writeNull(false);
        entrySize = size;
        if (size == -1 && getRandomAccess()) {
            // Remembers where the -1 size goes, so finish() can overwrite it.
            sizeOffset = out.getTotalBytes();
        }
        out.writeLong(size);

        final long endSize;
        // With an unknown size, the stream is given Long.MAX_VALUE as its limit.
        if (size == -1 && getRandomAccess())
            endSize = Long.MAX_VALUE;
        else
            endSize = size;

        out.startEntry(endSize);
    }

    public boolean getRandomAccess() { return randomAccess; };

    /**
     * writeIndexAt calls this before every jump, so back-patching sizes and index links only works
     * where a subclass overrides it.
     */
    protected void seek(long offset) throws IOException {
        /* An attempt to seek with a non-random access archive prompts
         * an unambiguous error to help track mysterious problems.
         */
        throw new IOException("Cannot seek - not a random access archive.");
    }

    /**
     * Flushing first makes buffered bytes land at the old position before moving.
     */
    private void writeIndexAt(long offset) throws IOException {
        out.flush();
        seek(offset);
        out.seekTo(offset);
    }

    @Override
    @SneakyThrows
    public void finish() {
        out.finishEntry();
        long actualCrc = out.getCrc();
        long actualSize = out.getEntryBytes();

        // A declared size must equal the bytes written; too few or too many both throw.
        if (entrySize != -1 && entrySize != actualSize) {
            throw new Exception("Insufficient data written for archive entry. Expected " + entrySize + " byte(s), " +
                    actualSize + " byte(s) written");
        }
        // Patches the size placeholder, then returns to the end to continue writing.
        if (entrySize == -1) {
            long oldOffset = out.getTotalBytes();
            writeIndexAt(sizeOffset);
            out.writeLong(actualSize);
            writeIndexAt(oldOffset);
        }

        /* 64 bit magic value marking end of entry */
        out.writeLong(280379743338241L);
        /* 64-bit CRC32 */
        out.writeLong(actualCrc);
        if (getRandomAccess()) {
            // The 10,000th entry triggers an index block, and the counter restarts at 0.
            blockOffsets[blockCount++] = entryStart;
            if (blockCount >= 10*1000) {
                writeBlockIndex();
                blockCount = 0;
            }
        }
    }

    /* Each entry that is stored in the archive is tagged with
     * its offset. They are stored in blocks.  This writes one
     * such block of index...
     */
    private void writeBlockIndex() throws IOException {
        // Does nothing with no pending offsets, so prepare() writes no empty block after an exact
        // multiple of 10,000.
        if (blockCount == 0)
            return;
        // The current end is where this index block will start.
        long finishPoint = out.getTotalBytes();

        /* Go back to the index offset location.  This will contain
         * the current totalBytes count (which is now the offset of
         * this index). The next call to writeBlockIndex() will
         * use this offset to write its index pointer.
         */
        writeIndexAt(indexOffset);

        // Links the previous placeholder, in the header or the prior index, to this block. The
        // last block's link stays -1.
        out.writeLong(finishPoint);
        /* now we are out of order ... */
        writeIndexAt(finishPoint);

        /* 64 bit magic value marking beginning of random access index. */
        out.writeLong(280379743338242L);
        /* elements:
         *
         * 1. 32 bit major version
         * 2*. 64 bit offset to the next index entry
         * 3. integer count of blocks, N
         * 4. N x 64 bit integer
         */

        /* major version 1 */
        out.writeInt(1);
        // indexOffset now points at this block's own next link.
        indexOffset = out.getTotalBytes();
        /* this offset will be changed in a future call to writeBlockIndex() */
        out.writeLong(-1);

        out.writeInt(blockCount);
        for (int i = 0; i < blockCount; i++)
            out.writeLong(blockOffsets[i]);

        /* 64 bit magic value marking end of this random access index */
        out.writeLong(280379743338243L);
    }

    @Override
    public OutputStream openOutput() {
        // Entry data goes straight into the deflating stream between begin and finish.
        return out;
    }

    @Override
    public void prepare() throws IOException {
        // Writes the pending offsets before the closing -1. Nothing can be written after the
        // stream is closed.
        writeBlockIndex();
        /* null link marking end of archive */
        out.writeLong(-1);
        out.close();
    }
}
