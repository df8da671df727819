/*
 * Resolves a host name to a socket address once, at construction, and keeps it together with the
 * authentication domain and user for a connection.
 */
package archive;

import arc.network.HostAddress;

import java.net.InetSocketAddress;
import java.net.UnknownHostException;

/**
 * Simple container for host information
 *
 */
public final class HostSocketAddress {

    public final InetSocketAddress address;
    public final String authDomain;
    public final String authUser;

    public HostSocketAddress(final String host, final int port, final String authDomain, final String authUser) {
        this.address = resolveAddress(host, port);
        this.authDomain = authDomain;
        this.authUser = authUser;
    }

    /**
     * A resolution failure is thrown as whatever Util.wrap returns, which must be unchecked
     * because the constructor declares no exceptions.
     */
    private static InetSocketAddress resolveAddress(final String host, final int port) {
        try {
            // Keeps the catch clause below legal
            if (false) {
                throw (UnknownHostException) null;
            }
            return new InetSocketAddress(HostAddress.resolve(host), port);
        } catch (final UnknownHostException e) {
            throw Util.wrap(e);
        }
    }
}
