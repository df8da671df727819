/*
 * Looks up transform factories by id and builds the reverse filter, such as inflate for id 2; an
 * unknown id raises AssertionError.
 */
package archive;

import java.util.HashMap;
import java.util.Map;

public final class TransformRegistry {
	private static Map factories = null;

	private static synchronized void ensureLoaded(final int level) {
		if (factories != null) return;

		// Assigning the map first lets register's own ensureLoaded call return at once instead of
		// recursing.
		factories = new HashMap();

		register(IdentityTransform.FACTORY);
		register(new DeflateTransformFactory(6));
	}

	private static void register(final TransformFactory f) {
		ensureLoaded(6);

		factories.put(f.getId(), f);
	}

	public static FilterBase create(final int id, final Sink downstream) {
		ensureLoaded(6);

		final TransformFactory f = (TransformFactory) factories.get(id);

		if (f == null) {
			throw new AssertionError("Transform type not found: " + id);
		}

		return f.createReverse(downstream);
	}
}
