package arc.function;

/**
 * A path function was given no element and no element is set for the running thread.
 */
public class MissingElementContextException extends Exception {

  /**
   * This exception is checked, so callers of path functions must declare it or supply an element.
   */
  public MissingElementContextException(String message) {
    super(message);
  }
}
