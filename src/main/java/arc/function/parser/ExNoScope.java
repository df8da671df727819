package arc.function.parser;

/**
 * A variable was assigned while no variable scope is active on the thread.
 */
public class ExNoScope extends FAQLRuntimeException {

  /**
   * This exception is unchecked, so an assignment can fail inside code that declares no
   * exceptions.
   */
  public ExNoScope() {
    super("No variable scope is active on this thread");
  }
}
