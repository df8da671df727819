package arc.network.transport;

/**
 * Checked throwable with no message, for a registry lookup that finds nothing.
 */
public class TransportLayerRegistry$ExNotFound extends Throwable
{
        public TransportLayerRegistry$ExNotFound() {
                super();
        }
}
