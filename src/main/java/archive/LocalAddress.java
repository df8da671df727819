package archive;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;

/**
 * Utilities for local network addresses.
 */
public final class LocalAddress {
    /**
     * Computed once and then kept for the life of the process, even if the network interfaces
     * change.
     */
    private static InetAddress cachedAddress = null;

    /**
     * Returns true iff the address is a loopback address.
     *
     * @param address the address.
     * @return true iff the address is a loopback address.
     */
    public static boolean isLoopback(InetAddress address) {
        return address.isLoopbackAddress();
    }

    /**
     * Returns a loopback address of the machine, preferring IPv4, or the local host address if no loopback address is found.
     *
     * @return the local address of the machine.
     */
    public static synchronized InetAddress getLocalAddress() throws SocketException, UnknownHostException {
        // This is synchronized, so concurrent first calls agree on a single cached value.
        if (cachedAddress == null) {
            InetAddress loopbackIPV4Address = null;
            InetAddress loopbackIPV6Address = null;
            Enumeration interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface interfaze;
                if ((interfaze = (NetworkInterface) interfaces.nextElement()).isLoopback()) {
                    Enumeration addresses = interfaze.getInetAddresses();
                    while (addresses.hasMoreElements()) {
                        InetAddress address;
                        if ((address = (InetAddress) addresses.nextElement()).isLoopbackAddress()) {
                            String hostAddress;
                            // The address kind is told apart by the text form: a '.' means IPv4
                            // and a ':' means IPv6. If an interface has several of one kind, the
                            // last one seen is kept.
                            if ((hostAddress = address.getHostAddress()).indexOf('.') >= 0) {
                                loopbackIPV4Address = address;
                            }
                            if (hostAddress.indexOf(':') >= 0) {
                                loopbackIPV6Address = address;
                            }
                        }
                    }
                }
            }
            InetAddress localAddress = null;
            if (loopbackIPV4Address != null) {
                localAddress = loopbackIPV4Address;
            } else if (loopbackIPV6Address != null) {
                localAddress = loopbackIPV6Address;
            }
            cachedAddress = localAddress;
            // If no loopback interface has a loopback address, this falls back to the host's own
            // address.
            if (cachedAddress == null) {
                cachedAddress = InetAddress.getLocalHost();
            }
        }
        return cachedAddress;
    }

}
