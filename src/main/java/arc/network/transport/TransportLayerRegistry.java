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
}
