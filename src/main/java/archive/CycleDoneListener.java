/*
 * Passes a finished scenario thread to its ScenarioRunner, which counts it down and records it.
 */
package archive;

final class CycleDoneListener implements ScenarioListener {
  private ScenarioRunner runner;

  CycleDoneListener(ScenarioRunner runner) {
    this.runner = runner;
  }

  final public void notifyDone(ScenarioThread scenarioThread) {
    this.runner.onThreadDone(scenarioThread);
  }
}
