package archive;

/**
 * Scenario listener interface
 */
public interface ScenarioListener {
  /**
   * Called once the given thread has finished all its work.
   */
  void notifyDone(ScenarioThread thread);
}
