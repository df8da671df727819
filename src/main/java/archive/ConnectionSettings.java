/*
 * Holds one server endpoint (host, port, transport flags, identity) and resolves its addresses
 * through HostAddress the first time an address method needs them. Index-based methods pair each
 * resolved address with a retry time in addressTimes, where 0 means no failure recorded, so a
 * caller can walk the addresses, mark failures and skip ones not yet due. The address list and the
 * time array are created together under the object's lock. setAddressTime and the two checks do
 * nothing until an address method has run, because addressTimes stays null until then.
 */
package archive;

import arc.network.HostAddress;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;

/**
 * Settings for a connection to a server, including its resolved address state.
 */
public final class ConnectionSettings {

    private final int addressFamily;
    /**
     * Null until resolved; an empty list passed to the constructor is turned into null so that it
     * is looked up from host.
     */
    private List addresses;
    final public String host;
    final public int port;
    final public boolean httpTransport;
    final public boolean encrypted;
    final public boolean unverified;
    final String identity;
    /**
     * One entry per resolved address: 0 means not failed, any other value is the time after which
     * that address may be retried.
     */
    private long[] addressTimes;
    /**
     * Last failure recorded for this endpoint; clearAddressFailure resets it to null.
     */
    Throwable lastError;

    public ConnectionSettings(List addresses, String host, int port, int addressFamily, boolean http, String identity, boolean verified, boolean unverified) {
        // With no host given, the first supplied address's host name is used instead;
        // InetAddress.getHostName may do a reverse lookup here.
        if (host == null && addresses != null && !addresses.isEmpty()) {
            host = ((InetAddress) addresses.get(0)).getHostName();
        }

        this.host = host;
        if (addresses != null && addresses.isEmpty()) {
            addresses = null;
        }

        this.addresses = addresses;
        this.port = port;
        this.addressFamily = addressFamily;
        this.httpTransport = http;
        this.identity = identity;
        // The constructor's "verified" argument is stored as encrypted; the builder passes its
        // encrypted flag in this position.
        this.encrypted = verified;
        this.unverified = unverified;
    }

    /**
     * Resolves on demand; if resolution yields null, InetSocketAddress receives a null address and
     * treats it as the wildcard address.
     */
    public final InetSocketAddress getSocketAddress(int addressIndex) throws HostAddress.ExHostUnknown {
        return new InetSocketAddress(this.getAddressAt(addressIndex), this.port);
    }

    public final synchronized int getAddressCount() throws HostAddress.ExHostUnknown {
        List addresses = this.resolveAddresses();
        return addresses == null ? 0 : addresses.size();
    }

    /**
     * host is looked up only while addresses is null, so the first non-null result is kept for the
     * object's lifetime. The timestamp array is sized to match that list.
     */
    private synchronized List resolveAddresses() throws HostAddress.ExHostUnknown {
        if (this.addresses == null) {
            this.addresses = HostAddress.getAllAddresses(this.addressFamily, this.host);
        }

        if (this.addresses != null && this.addressTimes == null) {
            this.addressTimes = new long[this.addresses.size()];

            for (int i = 0; i < this.addressTimes.length; ++i) {
                this.addressTimes[i] = 0L;
            }
        }

        return this.addresses;
    }

    public final synchronized InetAddress getAddress() throws HostAddress.ExHostUnknown {
        List addresses = this.resolveAddresses();
        return addresses == null ? null : (InetAddress) addresses.get(0);
    }

    private synchronized InetAddress getAddressAt(int index) throws HostAddress.ExHostUnknown {
        List addresses = this.resolveAddresses();
        return addresses == null ? null : (InetAddress) addresses.get(index);
    }

    public final synchronized boolean isAddressFailed(int index) {
        return this.addressTimes == null ? false : this.addressTimes[index] != 0L;
    }

    /**
     * Due when the stored time is earlier than currentTime; an address never marked (0) is due for
     * any positive currentTime.
     */
    public final synchronized boolean isRetryDue(int index, long currentTime) {
        return this.addressTimes == null ? false : this.addressTimes[index] < currentTime;
    }

    public final synchronized void setAddressTime(int index, long retryTime) {
        if (this.addressTimes != null) {
            this.addressTimes[index] = retryTime;
        }
    }

    public final synchronized void clearAddressFailure(int index) {
        this.addressTimes[index] = 0L;
        this.lastError = null;
    }

    /**
     * Does not trigger resolution: before lookup it returns host, afterwards the first address's
     * toString, which has the form "hostname/literal".
     */
    public final String getAddressString() {
        return this.addresses == null ? host : this.addresses.get(0).toString();
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            ConnectionSettings that = (ConnectionSettings) o;
            // The address list is compared too, so two settings for the same host are unequal
            // while only one of them has resolved.
            return Util.isEqual(this.addresses, that.addresses) && Util.isEqual(this.host, that.host) && this.port == that.port && this.addressFamily == that.addressFamily && this.unverified == that.unverified && this.encrypted == that.encrypted && this.httpTransport == that.httpTransport && Util.isEqual(this.identity, that.identity);
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        // Hashes host when present, otherwise the first address. Equal objects have equal hosts
        // and address lists, so they hash alike.
        if (this.host == null) {
            return this.addresses == null ? 0 : ((InetAddress) this.addresses.get(0)).hashCode();
        }
        return host.hashCode();
    }

    @Override
    public final String toString() {

        StringBuilder builder = new StringBuilder();
        builder.append("[host=").append(this.host);
        builder.append(", port=").append(this.port);
        builder.append(", encrypted=").append(this.encrypted);
        builder.append("]");
        return builder.toString();
    }
}
