/*
 * Collects the results of repeated test runs and prints a summary report and per-test timings.
 * Each record call updates the overall PASS and FAIL counters, the running total time, and a
 * TestDescriptor looked up by test name, which is created the first time that name appears.
 * Descriptors live in a TreeMap, so printSummary and printTimings both walk the tests in name
 * order.
 */
package archive;

import arc.shell.test.TestCmd;
import arc.utils.DateTime;

import java.io.PrintStream;
import java.net.InetAddress;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

public final class TestSummary {
    private int cycles;
    private int passCount;
    private int failCount;
    /**
     * Keyed by test name, not path; two tests with the same name share one descriptor, which keeps
     * the first path seen.
     */
    private Map<String,TestDescriptor> tests = new TreeMap<String,TestDescriptor>();
    private TimeSpan root;

    public TestSummary(int cycles)
    {
        this.cycles = cycles;
    }

    public boolean isSuccess()
    {
        // True whenever no FAIL outcome has been recorded, including when nothing was recorded at
        // all.
        return failCount == 0 ? true : false;
    }

    public void record(TestCmd.Outcome outcome, int threads, TimeSpan duration, String path, String name, String warmup)
    {
        // Outcomes other than PASS and FAIL change neither counter, but they still create a
        // descriptor and add time.
        switch( outcome ) {
            case PASS:  ++passCount; break;
            case FAIL:  ++failCount; break;
        }

        TestDescriptor ts = tests.get(name);
        if( ts == null ) {
            ts = new TestDescriptor(name, path);
            tests.put(name, ts);
        }

        // For each test, warmups counts its passes and repeats counts its failures; printSummary's
        // classification relies on this split.
        switch( outcome ) {
            case PASS:  ++ts.warmups;  break;
            case FAIL:  ++ts.repeats;  break;
        }

        if( ts.threads < threads )
            ts.threads = threads;

        // lastDuration is a running sum over all runs of the test, not the duration of the latest
        // run.
        ts.lastDuration = TimeSpan.sum(ts.lastDuration, duration);

        root = TimeSpan.sum(root, duration);
    }

    public void printSummary(PrintStream out, String rootTestName)
    {
        out.println("======= Summary =======");
        out.println();

        try {
            InetAddress ia = InetAddress.getLocalHost();
            out.println("Host: " + ia.getHostName());
            out.println();
        }
        catch( Throwable x ) {
            // no host name
        }

        out.println("Cycles:     " + cycles);
        out.println();
        out.println("Total PASS: " + passCount);
        out.println("Total FAIL: " + failCount);
        out.println();

        // rootTestName must have been recorded, because r is dereferenced just below without a
        // null check.
        TestDescriptor r = tests.get(rootTestName);

        out.println("Total Time: " + r.lastDuration);
        out.println();
        out.println("Tests: ");
        out.println("=====");
        out.println();
        out.println("  Total:                " + tests.size());

        int pf = 0, pp = 0, fa = 0;

        Map<String,TestDescriptor> failed = new TreeMap<String,TestDescriptor>();

        // Example: a test with 2 passes and 1 failure has repeats 1 and warmups 2, so it counts as
        // both partial PASS and FAIL and is listed as "[1 / 3]", meaning failures over total runs.
        for( TestDescriptor ts: tests.values() )
            if( ts.repeats == 0 )
                ++pf; // pass fully
            else {
                if( ts.warmups > 0 )
                    ++pp; // pass partially
                ++fa; // failed
                failed.put(ts.name, ts);
            }

        out.println();
        out.println("  Total PASS (fully):   " + pf);
        out.println("  Total PASS (partial): " + pp);
        out.println("  Total FAIL (any):     " + fa);
        out.println();

        if( fa > 0 ) {
            out.println();
            out.println("  Failed tests (" + fa + "): ");

            for( TestDescriptor ts: failed.values() )
                out.println("    " + ts.name + ": " + ts.path + " [" + ts.repeats + " / " + (ts.warmups + ts.repeats) + "]");
        }

        out.println();
        out.println("=======================");
    }

    public void printTimings(PrintStream out, Date start)
    {
        // Prints one comma-separated line per test: the formatted start, its epoch milliseconds,
        // the test name, and the summed duration in seconds.
        for( TestDescriptor ts: tests.values() )
            out.println(DateTime.format(start, true) + "," + start.getTime() + "," + ts.name + "," + ts.lastDuration.totalSeconds());
    }
}
