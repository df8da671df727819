/*
 * Holds no state; the constructor accepts a name and discards it.
 */
package archive;

final class NamedRef {

  public NamedRef(final String name) {
  }
}
