/*
 * Runs load scenarios against a server: each ScenarioConfig yields config.threads ScenarioThread
 * workers, each with its own logged-on shell and its own Thread. run repeats the scenario set runs
 * times, in mode 1 waiting for each scenario's threads before starting the next and in mode 2
 * starting every thread at once. Workers report through a listener into onThreadDone, which
 * decrements pendingThreads under this object's monitor and wakes the runner waiting in
 * awaitThreads. Finished threads build up in finished, from which printSummary derives its totals.
 */
package archive;

import arc.mf.client.ServerClient;
import arc.shell.Shell;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.io.PrintStream;
import java.util.Vector;

/**
 * Runs one or more scenarios either in sequence (mode 1) or concurrently (mode 2).
 * 
 * In sequential mode the threads of each scenario finish before the next
 * scenario starts. In concurrent mode the threads of all scenarios are started
 * at once.
 */
public final class ScenarioRunner implements Runnable {

  /**
   * Null until configure is called; run exits the process with status 1 if it is still null.
   */
  private ServerClient client = null;
  private String server;
  private String user;
  private String domain;

  private Vector scenarios;

  /**
   * Scales only the thread total reported by the concurrent summary; it starts no extra threads.
   */
  private int threadMultiplier = 1;

  private int runs = 1;
  /**
   * Milliseconds to sleep before the first run and again after each run, including the last; zero
   * or less skips both.
   */
  private long startTime = 0;
  private long endTime = 0;
  /**
   * 1 runs scenarios one after another and 2 runs them together; any other value makes each run do
   * nothing.
   */
  private int mode = 1;
  private int totalThreads;
  /**
   * Threads still expected to report; it is set before any thread starts and is lowered both by
   * callbacks and by threads that fail to start.
   */
  private int pendingThreads;

  /**
   * Completed threads in the order they finished; never cleared, so each summary covers every
   * thread since the runner was created.
   */
  private Vector finished = new Vector();

  public ScenarioRunner() {
    this.scenarios = new Vector();
  }

  /**
   * Must be called before run; openShell uses the server, user and domain to log each new session
   * on.
   */
  public final void configure(ServerClient client, String server, String user, String domain) {
    this.client = client;
    this.server = server;
    this.user = user;
    this.domain = domain;
  }

  public final void addScenario(ScenarioConfig config) {
    this.scenarios.add(config);
    int scenarioId = this.scenarios.size();
  }

  final public void run() {
    if (this.client == null) {
      System.out.println("Server not set.");
      System.exit(1);
    }

    if (this.startTime > 0) {
      try {
        Thread.sleep(this.startTime);
      } catch (Throwable e) {
      }
    }

    for (int runId = 0; runId < this.runs; ++runId) {
      switch (this.mode) {
      case 1: {
        Vector scenarios = this.scenarios;
        ScenarioRunner runner = this;
        int scenarioId = 0;
        while (scenarioId < runner.scenarios.size()) {
          ScenarioConfig config = (ScenarioConfig) runner.scenarios.get(scenarioId);
          // The count is reset per scenario before its threads start, so awaitThreads waits for
          // this scenario alone, and totalThreads ends up holding the last scenario's count.
          runner.totalThreads = config.threads;
          runner.pendingThreads = runner.totalThreads;
          for (int i = 0; i < config.threads; ++i) {
            try {
              // A shell that fails to open starts no thread, so it is counted down here.
              ScenarioThread thread = new ScenarioThread(runner.openShell(config), config, i);
              thread.addListener(new ThreadDoneListener(runner));
              Thread scenarioThread = new Thread(thread);
              scenarioThread.start();
            } catch (Throwable e) {
              System.out.println(new StringBuilder().append("Scenario: thread [id=").append(i).append(", scenario=")
                  .append(config.name).append("]: error in cycle ").append(scenarioId).append(" of ")
                  .append(config.cycles).append(": aborting").toString());
              e.printStackTrace();
              // Locked because running workers decrement the same counter inside the synchronized
              // onThreadDone.
              synchronized (runner) {
                --runner.pendingThreads;
              }
            }
          }
          runner.awaitThreads();
          ++scenarioId;
        }
        runner.printSummary();
        break;
      }
      case 2: {
        Vector scenarios = this.scenarios;
        this.runConcurrent();
        break;
      }
      }
      if (runId >= this.runs || this.startTime <= 0)
        continue;
      try {
        Thread.sleep(this.startTime);
      } catch (Throwable e) {
      }
    }
  }

  /**
   * Starts the threads of every scenario, then waits once for all of them before printing one
   * summary.
   */
  private void runConcurrent() {
    this.totalThreads = 0;
    for (int scenarioId = 0; scenarioId < this.scenarios.size(); ++scenarioId) {
      ScenarioConfig config = (ScenarioConfig) this.scenarios.get(scenarioId);
      this.totalThreads += config.threads;
    }
    // The wait count is the unmultiplied sum, which matches the threads actually started; for
    // example, scenarios of 2 and 3 threads with multiplier 4 wait for 5 callbacks but report 20.
    this.pendingThreads = this.totalThreads;
    this.totalThreads *= this.threadMultiplier;
    int scenarioId = 0;
    while (scenarioId < this.scenarios.size()) {
      ScenarioConfig config = (ScenarioConfig) this.scenarios.get(scenarioId);
      for (int i = 0; i < config.threads; ++i) {
        try {
          ScenarioThread thread = new ScenarioThread(this.openShell(config), config, i);
          thread.addListener(new CycleDoneListener(this));
          Thread scenarioThread = new Thread(thread);
          scenarioThread.start();
        } catch (Throwable e) {
          System.out.println(new StringBuilder().append("Scenario: thread [").append(i).append(", scenario=")
              .append(config.name).append("]: error in cycle ").append(scenarioId).append(" of ").append(config.cycles)
              .append(": aborting").toString());
          e.printStackTrace();
          synchronized (this) {
            --this.pendingThreads;
          }
        }
      }
      ++scenarioId;
    }
    // Blocks until every thread started above has called back.
    this.awaitThreads();
    this.printSummary();
  }

  /**
   * Waits in a loop, so a wakeup while threads are still pending, spurious or not, waits again;
   * interrupts are swallowed.
   */
  private synchronized void awaitThreads() {
    if (this.pendingThreads > 0) {
      do {
        try {
          this.wait();
        } catch (InterruptedException e) {
        } catch (Exception e) {
        }
      } while (this.pendingThreads > 0);
    }
  }

  /**
   * Runs on each worker's own thread; because it is synchronized, the runner woken by notify
   * resumes only after the statistics print and the thread is added to finished.
   */
  synchronized void onThreadDone(ScenarioThread thread) {
    --this.pendingThreads;
    this.notify();
    this.printStatistics(thread);
    this.finished.add(thread);
  }

  /**
   * Shares the runner's monitor, so reports from two finishing threads do not interleave.
   */
  private synchronized void printStatistics(ScenarioThread thread) {
    System.out.println(new StringBuilder().append("Scenario ").append(thread.config.name).append(" [id=")
        .append(thread.threadId).append("] statistics:").toString());
    System.out.println(new StringBuilder().append("   Number of cycles:    ").append(thread.config.cycles).toString());
    System.out.println(new StringBuilder().append("   Total time:          ").append(thread.elapsedSeconds())
        .append(" sec(s)").toString());
    System.out.println(new StringBuilder().append("   Avg. time per cycle: ")
        .append(thread.elapsedSeconds() / thread.config.cycles).append(" sec(s)").toString());
    System.out.println(new StringBuilder().append("   Cycles per second:   ")
        .append(thread.config.cycles / thread.elapsedSeconds()).toString());
    System.out.println(new StringBuilder().append("   Max. cycle time:     ").append(thread.maxCycleSeconds())
        .toString());
  }

  private synchronized void printSummary() {
    System.out.println();
    System.out.println("Summary:");
    System.out.println(new StringBuilder().append("   Total number of threads:         ").append(this.totalThreads)
        .toString());
    System.out.println(new StringBuilder().append("   Total number of scenarios types: ").append(this.scenarios.size())
        .toString());
    System.out.println(new StringBuilder().append("   Total number of scenarios:       ").append(this.finished.size())
        .toString());
    int totalCycles = 0;
    int i = 0;
    while (i < this.finished.size()) {
      ScenarioThread thread = (ScenarioThread) this.finished.get(i);
      totalCycles += thread.config.cycles;
      ++i;
    }
    System.out.println(new StringBuilder().append("   Total number of cycles:          ").append(totalCycles)
        .toString());
    // Total time is the longest elapsed time of any finished thread, not the sum.
    double totalTime = 0.0;
    int i2 = 0;
    while (i2 < this.finished.size()) {
      ScenarioThread thread = (ScenarioThread) this.finished.get(i2);
      if (thread.elapsedSeconds() > totalTime) {
        totalTime = thread.elapsedSeconds();
      }
      ++i2;
    }
    System.out.println(new StringBuilder().append("   Total time:                      ").append(totalTime)
        .append(" sec(s)").toString());
    // For example, two threads of 10 cycles taking 4 and 5 seconds give 20 cycles over 5.0
    // seconds, printed as 4.0; with no finished threads the division prints NaN.
    System.out.println(new StringBuilder().append("   Cycles per second:               ")
        .append((double) totalCycles / totalTime).append(" sec(s)").toString());
    double totalMaxTime = 0.0;
    int i3 = 0;
    while (i3 < this.finished.size()) {
      ScenarioThread thread = (ScenarioThread) this.finished.get(i3);
      if (thread.maxCycleSeconds() > totalMaxTime) {
        totalMaxTime = thread.maxCycleSeconds();
      }
      ++i3;
    }
    System.out.println(new StringBuilder().append("   Max. cycle time:                 ").append(totalMaxTime)
        .append(" sec(s)").toString());
  }

  /**
   * Opens a fresh session for each worker and logs it on with the configured server, user and
   * domain in non-interactive mode. The session is wrapped in an ArgValueResolver that writes to
   * standard output only for verbose scenarios.
   */
  private Shell openShell(ScenarioConfig config) throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid {
    NetworkSession session = (NetworkSession) this.client.createSession();
    session.logon(this.server, this.user, this.domain);
    session.setInteractive(false);
    PrintStream out = null;
    if (config.verbose) {
      out = System.out;
    } else {
      out = new PrintStream(new CountingNullOutputStream());
    }
    return new ArgValueResolver(session, out);
  }
}
