/*
 * Compresses the bytes of each stream event with a java.util.zip Deflater, reusing deflaters from
 * a static pool keyed by compression level.
 */
package archive;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.zip.Deflater;

public final class DeflateTransform extends FilterBase {
	private int level;

	public DeflateTransform(final Sink downstream, final int level) {
		super(downstream);
		this.level = level;
	}

	/**
	 * Maps a level to a stack of idle deflaters; every access synchronizes on the map.
	 */
	private static Map deflaterPool = new HashMap();

	private static Deflater borrowDeflater(final int level) {
		synchronized (deflaterPool) {
			final Stack st = (Stack) deflaterPool.get(level);
			if (st != null && !st.isEmpty()) return (Deflater) st.pop();
		}

		return new Deflater(level);
	}

	private static void releaseDeflater(final int level, final Deflater def) {
		// Resetting before pooling lets the next borrower start a new stream.
		def.reset();

		synchronized (deflaterPool) {
			Stack st = (Stack) deflaterPool.get(level);
			if (st == null) {
				st = new Stack();
				deflaterPool.put(level, st);
			}

			st.push(def);
		}
	}

	@Override
	public final boolean accepts(final StreamEvent ev) {
		/*
		 * Events smaller than 16 bytes are not accepted.
		 */

		if (ev.size() < 16) return false;

		return true;
	}

	@Override
	protected final StreamEvent transform(final StreamEvent ev) {
		final Deflater def = borrowDeflater(level);

		try {
			byte[] data, outBuf;
			int dPtr, len, cLen = ev.size();
			final List input = ev.getChunks();
			int ptr = 0;

			final List chunks = new LinkedList();

			len = 0;
			data = null;
			outBuf = null;
			dPtr = 0;

			// Input chunks are fed until ev.size() bytes have been given, the last chunk possibly
			// only in part, and finish is called once all are in. Example: size 100 over chunks of
			// 64 and 64 feeds 64, then 36.
			while (!def.finished()) {
				if (def.needsInput()) {
					if (ptr < input.size()) {
						data = (byte[]) input.get(ptr++);

						int tmp = cLen;
						if (cLen > data.length) tmp = data.length;
						cLen -= tmp;

						def.setInput(data, 0, tmp);

						if (cLen == 0) {
							def.finish();
						}
					}
				}

				if (outBuf == null || dPtr == outBuf.length) {

					// Each new output buffer is half the input size, with a floor of 16 bytes, and
					// is added to chunks before it is filled.
					int tmp = ev.size() / 2;
					if (tmp < 16) tmp = 16;

					outBuf = new byte[tmp];
					chunks.add(outBuf);
					dPtr = 0;
				}

				final int n = def.deflate(outBuf, dPtr, outBuf.length - dPtr);
				len += n;

				dPtr += n;
			}

			final StreamEvent newEv = ev.copy();

			// The copy keeps the event's other fields; the 2 equals DeflateTransformFactory's id
			// and len is the total compressed byte count.
			newEv.replaceData(2, chunks, len);

			return newEv;

		} finally {
			// The deflater returns to the pool even when compression throws.
			releaseDeflater(level, def);
		}
	}
}
