package arc.network.transport;

/**
 * Checked throwable with no message, for a registry entry that already exists.
 */
public class TransportLayerRegistry$ExExists extends Throwable
{
        public TransportLayerRegistry$ExExists() {
                super();
        }
}
