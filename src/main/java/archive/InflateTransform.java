/*
 * Decompresses each stream event with a pooled java.util.zip Inflater and forwards a copy that
 * holds the inflated chunks.
 */
package archive;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public final class InflateTransform extends FilterBase {
	public InflateTransform(final Sink downstream) {
		super(downstream);
	}

	/**
	 * One shared stack of idle inflaters, guarded by synchronizing on the stack itself.
	 */
	private static Stack inflaterPool = new Stack();

	private static Inflater borrowInflater() {
		synchronized (inflaterPool) {
			if (!inflaterPool.isEmpty()) return (Inflater) inflaterPool.pop();
		}

		return new Inflater();
	}

	private static void releaseInflater(final Inflater inf) {
		inf.reset();

		synchronized (inflaterPool) {
			inflaterPool.push(inf);
		}
	}

	@Override
	protected final StreamEvent transform(final StreamEvent ev) {
		final Inflater inf = borrowInflater();

		try {
			final List input = ev.getChunks();
			int ptr = 0;

			final List data = new LinkedList();

			int cPtr = ev.size();
			int tPtr = 0;

			// Runs until the inflater finishes, or until it wants input after all ev.size() bytes
			// have been fed, so chunks beyond the size are never read.
			while (!inf.finished()) {
				if (inf.needsInput()) {
					if (cPtr == 0) break;

					final byte[] b = (byte[]) input.get(ptr++);
					int tmp = cPtr;
					if (tmp > b.length) tmp = b.length;

					cPtr -= tmp;
					inf.setInput(b, 0, tmp);
				}

				// Each pass gets a buffer half the input size, trimmed to the bytes produced: size
				// 40 gives 20-byte buffers.
				final byte[] out = new byte[ev.size() / 2];
				final int n = inf.inflate(out, 0, out.length);
				tPtr += n;
				data.add(n == out.length ? out : Arrays.copyOf(out, n));
			}

			final StreamEvent newEv = ev.copy();

			// The copy keeps the event's other fields; tPtr is the total inflated byte count.
			newEv.replaceData(3, data, tPtr);
			return newEv;

		} catch (final DataFormatException e) {
			// Corrupt compressed data surfaces as an unchecked rethrow of the DataFormatException.
			throw sneakyThrow(e);
		} finally {
			// The inflater is reset and pooled on every path.
			releaseInflater(inf);
		}
	}

	// Rethrows a throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable t) throws T {
		throw (T) t;
	}
}
