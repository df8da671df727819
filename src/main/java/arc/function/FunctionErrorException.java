package arc.function;

/**
 * Raised by an expression on purpose, e.g. by the error(message) function.
 */
public class FunctionErrorException extends Exception {

  /**
   * This exception is checked, so every evaluation path must declare it or handle it.
   */
  public FunctionErrorException(String message) {
    super(message);
  }
}
