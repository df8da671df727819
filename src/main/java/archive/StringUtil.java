package archive;

/**
 * Utility functions that manipulate Strings. Static class.
 */
public final class StringUtil {
  /**
   * Pass-through function.
   * @param v The value to pass through
   * @return the same value, unprocessed
   */
  public static String passThrough(final String v) {
    // The argument is returned unchanged, including null.
    return v;
  }

  /**
   * This field is never assigned after it is declared.
   */
  private static Environment logger = null;
}
