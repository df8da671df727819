/*
 * Maps names to TransportLayer instances in one static table. Both methods are synchronized on the
 * class, so registration and lookup never interleave, and registering a taken name throws ExExists
 * and keeps the first entry.
 */
package arc.network.transport;

import java.util.HashMap;

public final class TransportLayerRegistry
{
        private static final HashMap layers;
        static {
                layers = new HashMap();
        }

        public static synchronized void register(String name, TransportLayer layer) throws ExExists {
                if (layers.containsKey(name)) throw new ExExists();
                layers.put(name, layer);
        }

        public static synchronized TransportLayer lookup(String name) throws ExNotFound {
                TransportLayer layer = (TransportLayer) layers.get(name);
                // A name registered with a null layer also ends here, since get returns null for
                // it.
                if (layer == null) throw new ExNotFound();
                return layer;
        }

    public static class ExExists extends Throwable
    {
            public ExExists() {
                    super();
            }
    }

    public static class ExNotFound extends Throwable
    {
            public ExNotFound() {
                    super();
            }
    }
}
