/*
 * An OutputSink that copies a reply's entire input stream into the given GrowableByteOutputStream
 * and ignores msgid. Size and capacity are fixed at 1 and close does nothing, so the buffer stays
 * open for its owner to read.
 */
package archive;

import arc.streams.StreamCopy;

import java.io.IOException;

/**
 * Copies all incoming octets to the buffer, until EOF.
 */
final class StreamCopyCallback implements OutputSink {

    private GrowableByteOutputStream buffer;

    public StreamCopyCallback(GrowableByteOutputStream buffer) {
        this.buffer = buffer;
    }

    @Override
    public final void writeTo(MetaInputStream reader, String msgid) throws IOException {
        StreamCopy.copySource(reader, this.buffer);
    }

    @Override
    public final int getSize() {
        return 1;
    }

    @Override
    public final int getCapacity() {
        return 1;
    }

    @Override
    public final void close() {
    }
}
