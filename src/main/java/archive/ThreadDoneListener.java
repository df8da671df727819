/*
 * Forwards each finished scenario thread to ScenarioRunner.onThreadDone, which counts it down and
 * prints its statistics.
 */
package archive;

final class ThreadDoneListener implements ScenarioListener {
  private ScenarioRunner runner;

  ThreadDoneListener(ScenarioRunner runner) {
    this.runner = runner;
  }

  final public void notifyDone(ScenarioThread scenarioThread) {
    this.runner.onThreadDone(scenarioThread);
  }
}
