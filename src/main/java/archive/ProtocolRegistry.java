/*
 * Maps protocol names to handlers in one shared map. Registration locks the map, and registering a
 * name twice throws AssertionError.
 */
package archive;

import java.util.HashMap;
import java.util.Map;

public final class ProtocolRegistry {
    private static Map protocols = new HashMap<>();

    public static void registerProtocol(String protocol, ProtocolHandler handler) {
        synchronized (ProtocolRegistry.protocols) {
            if (ProtocolRegistry.protocols.containsKey(protocol)) {
                throw new AssertionError("Resource protocol already registered: " + protocol);
            }
            ProtocolRegistry.protocols.put(protocol, handler);
        }
    }
}
