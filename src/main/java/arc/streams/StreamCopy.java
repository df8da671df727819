package arc.streams;

import arc.exception.AbortedException;
import archive.Crc32Checksum;
import archive.StatusCheck;
import archive.StreamOptions;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Copies streams through pooled buffers of a few fixed sizes.
 */
public final class StreamCopy {

    /**
     * How far written data is forced to storage: not at all, the data, or the data and the file's
     * metadata.
     */
    public enum ForceToStorage {
        NONE, DATA, META_AND_DATA
    }

    /**
     * The buffer sizes, smallest first.
     */
    public static final int[] bufferSizes = { 512, 1024, 2048, 4096, 8192, 16384, 32768, 65536, 131072,
            262144, 524288, 1048576 };

    /**
     * This is one of bufferSizes, so the copies that take no options use pooled buffers.
     */
    private static final int DEFAULT_BUFFER_SIZE = 8192;

    /**
     * At most this many free buffers are kept per size. A buffer released beyond that is left to
     * the garbage collector.
     */
    private static final int POOLED_PER_SIZE = 8;

    /**
     * Keyed by buffer length. Every access synchronizes on the map itself.
     */
    private static final Map<Integer, ArrayDeque<byte[]>> pool = new HashMap<Integer, ArrayDeque<byte[]>>();

    private StreamCopy() {
    }

    /**
     * The smallest buffer size that holds requested bytes, or the largest size. E.g. 5000 → 8192.
     */
    public static int bufferSizeFor(int requested) {
        // Relies on bufferSizes being in ascending order. A request of zero or less gets 512.
        for (int size : bufferSizes) {
            if (size >= requested) {
                return size;
            }
        }
        return bufferSizes[bufferSizes.length - 1];
    }

    /**
     * A buffer for copying size bytes; a size that is not positive gets the largest buffer.
     */
    public static byte[] allocateBuffer(long size) {
        int max = bufferSizes[bufferSizes.length - 1];
        // Capping at the largest size keeps the cast to int in range. E.g. 3000 → 4096, and 0 →
        // 1048576.
        int n = bufferSizeFor(size <= 0 || size > max ? max : (int) size);
        synchronized (pool) {
            ArrayDeque<byte[]> free = pool.get(n);
            if (free != null && !free.isEmpty()) {
                return free.pop();
            }
        }
        // The array is allocated outside the lock and joins the pool only when it is released.
        return new byte[n];
    }

    public static void releaseBuffer(byte[] buffer) {
        // Only arrays whose length is exactly one of bufferSizes are pooled. A 5000-byte array is
        // ignored.
        if (buffer == null || buffer.length != bufferSizeFor(buffer.length)) {
            return;
        }
        synchronized (pool) {
            ArrayDeque<byte[]> free = pool.get(buffer.length);
            if (free == null) {
                pool.put(buffer.length, free = new ArrayDeque<byte[]>());
            }
            if (free.size() < POOLED_PER_SIZE) {
                free.push(buffer);
            }
        }
    }

    /**
     * Copies to the end of src and returns the number of bytes copied.
     */
    public static long copySource(InputStream src, OutputStream out) throws IOException {
        return copy(src, out, Long.MAX_VALUE, DEFAULT_BUFFER_SIZE, null);
    }

    /**
     * Copies exactly n bytes; throws EOFException when src ends before that.
     */
    public static long copyLength(InputStream src, OutputStream out, long n) throws IOException {
        long copied = copy(src, out, n, DEFAULT_BUFFER_SIZE, null);
        // copy stops early only when src ends. The bytes read up to that point are already written
        // to out.
        if (copied < n) {
            throw new EOFException("End of stream after " + copied + " of " + n + " byte(s)");
        }
        return copied;
    }

    /**
     * Copies at most length bytes (all when length is negative) and no more than opts.maxLength,
     * through a buffer of opts.bufferSize mapped to one of bufferSizes. With opts.closeOnEnd the
     * copy is double buffered: the next buffer is read while the last one is written.
     */
    public static long copy(InputStream src, OutputStream out, long length, StreamOptions opts) throws IOException {
        // A negative length sets no limit of its own. opts.maxLength always caps the copy.
        long max = length < 0 ? opts.maxLength : Math.min(length, opts.maxLength);
        int size = bufferSizeFor(opts.bufferSize);
        return opts.closeOnEnd ? copyDoubleBuffered(src, out, max, size) : copy(src, out, max, size, null);
    }

    /**
     * Copies to the end of src; throws AbortedException once abort reports true between buffers.
     */
    public static long copyChecked(InputStream src, OutputStream out, StatusCheck abort) throws IOException {
        return copy(src, out, Long.MAX_VALUE, DEFAULT_BUFFER_SIZE, abort);
    }

    /**
     * Copies src to dst, adding the data to chk when given. With quick the data is forced to
     * storage before dst is closed.
     */
    public static void copyFile(File src, File dst, Crc32Checksum chk, boolean quick, StreamOptions opts, Object env)
            throws IOException {
        byte[] buffer = allocateBuffer(opts.bufferSize);
        // Both streams are closed before the finally block returns the buffer to the pool.
        try (FileInputStream in = new FileInputStream(src); FileOutputStream out = new FileOutputStream(dst)) {
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                if (chk != null) {
                    chk.update(buffer, 0, n);
                }
            }
            if (quick) {
                // force(false) writes the data but not the metadata, and it must run before the
                // streams close.
                out.getChannel().force(false);
            }
        } finally {
            releaseBuffer(buffer);
        }
    }

    private static long copy(InputStream src, OutputStream out, long max, int size, StatusCheck abort)
            throws IOException {
        byte[] buffer = allocateBuffer(size);
        try {
            long total = 0;
            while (total < max) {
                // abort is polled before every read, including the first, so an abort that is
                // already reported copies nothing.
                if (abort != null && abort.isReady()) {
                    throw new AbortedException();
                }
                // Never reads past max. The cast cannot overflow because the value is at most
                // buffer.length.
                int n = src.read(buffer, 0, (int) Math.min(buffer.length, max - total));
                if (n == -1) {
                    break;
                }
                out.write(buffer, 0, n);
                total += n;
            }
            return total;
        } finally {
            releaseBuffer(buffer);
        }
    }

    private static long copyDoubleBuffered(final InputStream src, OutputStream out, final long max, int size)
            throws IOException {
        // Not pooled: after a failure the reader thread may still be filling one of them.
        final byte[][] buffers = { new byte[size], new byte[size] };
        ExecutorService reader = Executors.newSingleThreadExecutor();
        try {
            long total = 0;
            int current = 0;
            // The first read starts before the loop. Each pass waits for one read, starts the next
            // read into the other buffer, and then writes.
            Future<Integer> next = read(reader, src, buffers[current], max);
            while (true) {
                int n = next.get();
                if (n == -1) {
                    // This is the end of src, or of max, because the read task returns -1 once
                    // nothing remains.
                    return total;
                }
                total += n;
                // The next read is submitted before the write so that reading overlaps writing. It
                // targets the buffer whose write has already finished.
                next = read(reader, src, buffers[current ^ 1], max - total);
                out.write(buffers[current], 0, n);
                current ^= 1;
            }
        } catch (ExecutionException e) {
            // An IOException from the reader is rethrown as it is. Any other cause is wrapped.
            if (e.getCause() instanceof IOException) {
                throw (IOException) e.getCause();
            }
            throw new IOException(e.getCause());
        } catch (InterruptedException e) {
            // Interrupting the thread that waits aborts the copy.
            throw new AbortedException();
        } finally {
            // Runs on every exit and interrupts a read that is still in progress.
            reader.shutdownNow();
        }
    }

    private static Future<Integer> read(ExecutorService reader, final InputStream src, final byte[] buffer,
            final long remaining) {
        // The task answers -1 once remaining reaches zero, which matches read's end-of-stream
        // value, so the loop has a single stop test.
        return reader.submit(() -> remaining <= 0 ? -1 : src.read(buffer, 0, (int) Math.min(buffer.length, remaining)));
    }
}
