package archive;

import java.util.HashMap;
import java.util.Map;

/**
 * Simple implementation of the MimeType interface.
 */
public class SimpleMimeType implements MimeType, Comparable {
  /**
   * Index 0 is always the full type; later entries are prefixes, longest first.
   */
  private String[] hierarchy;

  /**
   * Static cache of previously split MIME types.
   */
  private static Map cache = new HashMap();

  /**
   * Create a new MIME type descriptor. The split form of the type is cached for later use.
   * 
   * @param mimeType
   *          MIME type descriptor (MUST NOT be EMPTY or NULL)
   * @throws AssertionError
   *           if the descriptor is null or empty
   */
  public SimpleMimeType(String mimeType) {
    if (null == mimeType || mimeType.length() == 0) {
      throw new AssertionError("MIME type cannot be null or empty");
    }
    this.hierarchy = split(mimeType);
  }

  /**
   * Returns the hash code for this object.
   * 
   * @return the hash code for this object
   */
  public int hashCode() {
    // Hashes the full name only, matching equals.
    return this.hierarchy[0].hashCode();
  }

  /**
   * Test two MIME type descriptors for equality.
   * 
   * @return TRUE if this object equals the argument object; FALSE otherwise
   */
  public boolean equals(Object object) {
    if (object instanceof MimeType) {
      MimeType that = (MimeType) object;
      return this.hierarchy[0].equals(that.getName());
    } else {
      // A null argument throws NullPointerException.
      return this.hierarchy[0].equals(object.toString());
    }
  }

  /**
   * Returns a reference to the MIME type's default file suffix. Note: this is a place-holder. Nothing is done at the
   * moment to extract the suffix information from supported types.
   * 
   * @return MIME type's default suffix, or NULL if none exists.
   */
  public String getSuffix() {
    return null;
  }

  /**
   * Return the MIME type descriptor.
   * 
   * @return the MIME type descriptor.
   */
  final public String getName() {
    return this.hierarchy[0];
  }

  /**
   * If this MIME type is compound, the parent is a reference to the super type.
   * 
   * @return a reference to the super MIME type of NULL if none exists.
   */
  final public MimeType getParent() {
    if (this.hierarchy.length == 1) {
      return null;
    } else {
      // The last entry is the shortest prefix. Example: for "a/b/c" the parent is "a".
      return new SimpleMimeType(this.hierarchy[this.hierarchy.length - 1]);
    }
  }

  /**
   * This MIME type's string representation.
   * 
   * @return string representation of this MIME type.
   */
  public String toString() {
    return this.hierarchy[0];
  }

  /**
   * Splits a MIME type compound into an array of compound elements.
   * 
   * @param type
   *          the MIME type
   * @return array of MIME type compounds
   */
  private static String[] split(String type) {
    if (type == null)
      return null;

    // Check the cache: previously computed entry?
    //
    synchronized (cache) {
      String[] hierarchy = (String[]) cache.get(type);
      if (hierarchy != null) {
        // Cached arrays are shared between instances and must not be changed.
        return hierarchy;
      }
    }

    // Count compounds. The result is at least equal to 1.
    //
    int count = 1;
    int index = type.indexOf('/', 0);
    while (index != -1) {
      ++count;
      // Example: "a/b/c" has two slashes, so count is 3.
      index = type.indexOf('/', index + 1);
    }

    // Extract individual MIME type compounds.
    // We save the full MIME type as the first entry in the
    // hierarchy.
    //
    String[] hierarchy = new String[count];

    int i = count - 1;
    index = type.indexOf('/', 0);
    while (index != -1) {
      int start = 0;
      // Each prefix runs from the start, so "a/b/c" gives {"a/b/c", "a/b", "a"}.
      hierarchy[i--] = type.substring(start, index);
      index = type.indexOf('/', index + 1);
    }
    hierarchy[0] = type;

    // Store the entry in the cache and return the array
    // of compound elements extracted
    //
    synchronized (cache) {
      // Two threads may split the same type at once; the later put wins with an equal array.
      cache.put(type, hierarchy);
    }
    return hierarchy;
  }

  /**
   * Compare to - by alphabetic order.
   * 
   * @param other
   *          another MIME type
   * @throws ClassCastException
   *           if the other type is not a MIME type
   * @return a negative number if less, 0 if equal, and a positive number if larger.
   */
  public int compareTo(Object other) {
    MimeType that = (MimeType) other;
    return this.getName().compareTo(that.getName());
  }
}
