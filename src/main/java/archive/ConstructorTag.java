package archive;

// Instantiated only to locate resources through its class.

final class ConstructorTag {
  private ConstructorTag() {}

  /**
   * The byte parameter only distinguishes this package-visible constructor.
   */
  ConstructorTag(byte b) {
    this();
  }
}
