package arc.network.transport;

import java.net.InetAddress;

/**
 * Extends Throwable directly, so callers must catch it as a checked throwable.
 */
public class TransportLayer$ExConnect extends Throwable
{
        /**
         * The message reads the cause's message, so a null cause throws NullPointerException here.
         */
        public TransportLayer$ExConnect(InetAddress address, int port, Throwable cause) {
                super(new StringBuilder("Failed to connect to ").append(address).append(", port ").append(port).append(": ").append(cause.getMessage()).toString(), cause);
                }
}
