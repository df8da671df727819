package archive;

import arc.message.DimeRecord;
import arc.network.ExEOS;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Reads parts and their content directly off of an input stream.
 */
public final class DimeStreamReader implements DimeReader {

    /**
     * The input stream.
     */
    private InputStream input;

    /**
     * To record whether this reader has already been marked as finished.
     */
    private boolean finished = false;

    /**
     * The number of parts remaining in the DIME stream.
     */
    private int remaining;

    private List pendingRecords;

    /**
     * To read the DIME record's header. The header is re-used for every
     * distinct part since it is always the same size of 16 bytes.
     */
    private byte[] header;

    /**
     * The current part in the stream.
     */
    private Part currentPart;

    private TransferProgressListener progress;

    /**
     * The stream is wrapped once here so every part reads through the same wrapper; remaining
     * starts at -1, meaning no header has been read yet.
     */
    public DimeStreamReader(InputStream in) {
        this.input = new WrapperInputStream(in);
        this.remaining = -1;
        this.pendingRecords = null;
        this.header = new byte[16];
        this.currentPart = null;
        this.progress = null;
    }

    @Override
    public final boolean hasNext() {
        // Before the first header the part count is unknown, so at least one part is assumed to
        // follow.
        if (this.remaining == -1) {
            return true;
        } else if (this.remaining > 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final Part nextPart() {
        if (!this.hasNext()) {
            return null;
        }

        Part part;
        try {
            // The fixed 16-byte header: version at 0, flags at 1, content length at 2 (8 bytes),
            // remaining count at 10 (4 bytes), content type length at 14 (2 bytes).
            this.readFully(this.header, 16);

            byte version = ByteUtil.readByte(this.header, 0);
            if (version != 1) {
                throw new Exception("Unsupported network protocol version ("
                        + version + ") received from server.");
            }

            byte flags = ByteUtil.readByte(this.header, 1);
            // A value of "-1" means the content length is not known.
            long contentLength = ByteUtil.readLong(this.header, 2);

            // Each header carries the count of parts still to follow, so hasNext becomes false
            // once a header reports 0.
            this.remaining = ByteUtil.readInt(this.header, 10);

            // The length of the content type string.
            short nb = ByteUtil.readShort(this.header, 14);
            String contentType;
            if (nb == 0) {
                contentType = "content/unknown";
            } else {
                byte[] b;
                // Short content type strings reuse the header buffer, which is safe because the
                // header fields were already decoded above.
                if (nb <= this.header.length) {
                    b = this.header;
                } else {
                    b = new byte[nb];
                }

                this.readFully(b, nb);
                contentType = new String(b, 0, nb, "UTF-8");
            }

            MetaInputStream data;
            // An unknown length (-1) is read through an unbounded stream; otherwise the part is
            // capped at contentLength bytes so the next header starts right after it.
            if (contentLength == -1)
                data = new CountingInputStream(new ChunkDecoder(this.input));
            else
                data = new BoundedInputStream(this.input, contentLength);

            int type;
            // Flag bit 0 selects part type 3; any other flag value gives type 1.
            if ((flags & 0x1) == 0x1) {
                type = 3;
            } else {
                type = 1;
            }
            this.currentPart = new Part(1, contentType, data, type);
            part = this.currentPart;
        } catch (Throwable t) {
            // Rethrows any failure unchecked, so callers get the exception without a checked
            // declaration.
            throw sneakyThrow(t);
        }
        return part;
    }

    /**
     * Waits for data to be available and fills the buffer with the content of
     * the stream. This method is blocking and never returns with unfilled
     * buffers. An exception is thrown if the end of the stream is reached
     * first.
     * 
     * @param buf
     *            The buffer to fill.
     * @param nb
     *            The number of bytes to read.
     */
    private void readFully(byte[] buf, int nb) throws IOException {
        int nbRead = 0;
        while (nbRead < nb) {
            int nbo = this.input.read(buf, nbRead, nb - nbRead);
            // check if EOF
            if (nbo == -1) {
                throw new ExEOS();
            }
            nbRead += nbo;
        }
    }

    @Override
    public final int remaining() {
        return this.remaining;
    }

    @Override
    public final void setEnded(boolean b) {
        // The argument is ignored: this always marks the reader finished.
        this.finished = true;
    }

    @Override
    public final boolean isEnded() {
        return this.finished;
    }

    @Override
    public final void close() throws DimeRecord.ExInvalidDIMEFormat,
            IOException {
        // The current part is drained first so the stream is positioned at the next header before
        // nextPart reads it.
        if (this.currentPart != null) {
            this.currentPart.close();
        }
        Part part;
        while ((part = this.nextPart()) != null) {
            part.close();
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

}
