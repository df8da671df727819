package archive;

/**
 * Immutable description of a service; equality goes by name alone.
 */
final class ServiceDescriptor {
  public final boolean enabled;
  public final boolean secure;
  public final boolean legacy;
  public final String name;
  public final String title;
  public final String url;

  public ServiceDescriptor(String name, String title, String url,
      boolean enabled, boolean secure, boolean legacy) {
    this.name = name;
    this.title = title;
    this.url = url;
    this.enabled = enabled;
    this.secure = secure;
    this.legacy = legacy;
  }

  final public String toString() {
    return this.name;
  }

  final public boolean equals(Object object) {
    // A plain string is matched against the name, so a name can find its descriptor.
    if (object instanceof String) {
      String string = (String)object;
      return this.name.equals(string);
    } else {
      // Non-descriptors throw ClassCastException, and null throws NullPointerException.
      ServiceDescriptor other = (ServiceDescriptor)object;
      return other.name.equals(this.name);
    }
  }
}
