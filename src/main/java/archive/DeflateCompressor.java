/*
 * Compresses a whole input stream with Deflate into memory and returns the compressed bytes as a
 * new stream. The output buffer comes from a static pool and goes back to it afterwards, even when
 * compression fails.
 */
package archive;

import arc.streams.StreamCopy;

import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;
import java.util.zip.DeflaterOutputStream;

public final class DeflateCompressor {

    // Buffers are reused between calls.
    private static Stack bufferPool = new Stack();

    public static MetaInputStream compress(InputStream inputStream) throws IOException {
        // The starting capacity is a guess of half the bytes reported available; e.g. 1000
        // available gives 500.
        DeflateBuffer buffer = acquireBuffer((int) (((double) inputStream.available()) * 0.5d));
        try {
            DeflaterOutputStream deflaterOutputStream = new DeflaterOutputStream(buffer);
            StreamCopy.copySource(inputStream, deflaterOutputStream);
            // Closing finishes the deflate stream, so every compressed byte is in the buffer
            // before it is copied out.
            deflaterOutputStream.close();
            return new ByteArrayStream(buffer.toByteArray());
        } finally {
            releaseBuffer(buffer);
        }
    }

    /**
     * Synchronized together with releaseBuffer because every caller shares the static pool.
     */
    private static synchronized DeflateBuffer acquireBuffer(int capacity) {
        if (bufferPool.isEmpty()) {
            return new DeflateBuffer(capacity);
        }
        DeflateBuffer deflateBuffer = (DeflateBuffer) bufferPool.pop();
        deflateBuffer.reset(capacity);
        return deflateBuffer;
    }

    private static synchronized void releaseBuffer(DeflateBuffer deflateBuffer) {
        bufferPool.push(deflateBuffer);
    }

}
