/*
 * Immutable description of a server connection: address, transport, port, and compress, proxy and
 * always-trust flags. toString returns the address, and equals compares addresses against either a
 * plain String or another descriptor, so a list can be searched with an address String.
 */
package archive;

final class ServiceDescriptor {
  public final boolean compress;
  public final boolean useProxy;
  public final boolean alwaysTrust;
  public final String address;
  public final String transport;
  public final String port;

  public ServiceDescriptor(String address, String transport, String port,
      boolean compress, boolean useProxy, boolean alwaysTrust) {
    this.address = address;
    this.transport = transport;
    this.port = port;
    this.compress = compress;
    this.useProxy = useProxy;
    this.alwaysTrust = alwaysTrust;
  }

  final public String toString() {
    return this.address;
  }

  final public boolean equals(Object object) {
    if (object instanceof String) {
      String string = (String)object;
      return this.address.equals(string);
    } else {
      ServiceDescriptor other = (ServiceDescriptor)object;
      return other.address.equals(this.address);
    }
  }
}
