package archive;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * In-memory reader that hands out added parts in insertion order.
 */
public final class PartList implements DimeReader {
	private List parts = new ArrayList(2);
	private int cursor = 0;

	/**
	 * While greater than zero, close() does nothing and the parts stay open. Callers manage the
	 * count.
	 */
	public int suspendCount = 0;

	public PartList() {
	}

	public final void add(Part p) {
		this.parts.add(p);
	}

	public final Iterator getParts() {
		return parts.iterator();
	}

	@Override
	public final boolean hasNext() {
		if (this.cursor < this.parts.size()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The number of parts in the list.
	 */
	public final int count() {
		return this.parts.size();
	}

	@Override
	public final Part nextPart() {
		if (hasNext()) {
			// Only the cursor advances. Parts are never removed, so getParts() still sees them
			// all.
			return (Part) parts.get(cursor++);
		} else {
			return null;
		}
	}

	@Override
	public final void close() {
		if (suspendCount > 0) {
			return;
		}
		// Closes every part, including those already returned. A failure on one part does not stop
		// the rest.
		Iterator i = parts.iterator();
		while (i.hasNext()) {
			Part cp = (Part) i.next();
			try {
				cp.close();
			} catch (Throwable t) {
				// ignore failures closing individual parts
			}
		}
	}

	@Override
	public final int remaining() {
		return this.parts.size() - this.cursor;
	}

	@Override
	public final void setEnded(boolean ended) {
	}

	@Override
	public final boolean isEnded() {
		return false;
	}
}
