package arc.function.parser;

/**
 * Unchecked failure while an expression runs.
 */
public class FAQLRuntimeException extends RuntimeException {

  /**
   * Base of the unchecked failures while an expression runs; catching it catches them all.
   */
  public FAQLRuntimeException(String message) {
    super(message);
  }
}
