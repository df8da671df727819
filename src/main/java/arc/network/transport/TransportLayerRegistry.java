package arc.network.transport;

import java.util.HashMap;

/**
 * Holds transport layers in a static map shared by the whole process.
 */
public final class TransportLayerRegistry
{
        private static final HashMap layers;
        static {
                // Raw, unsynchronized map shared across threads.
                layers = new HashMap();
        }

    /**
     * Checked throwable with no message, for a registry entry that already exists.
     */
    public static class ExExists extends Throwable
    {
            public ExExists() {
                    super();
            }
    }

    /**
     * Checked throwable with no message, for a registry lookup that finds nothing.
     */
    public static class ExNotFound extends Throwable
    {
            public ExNotFound() {
                    super();
            }
    }
}
