/*
 * Keeps a log file of timing samples in a directory and checks the latest sample of each named
 * series for regressions. appendReport adds lines to the file through TestSummary.printTimings.
 * load reads the whole file back into series keyed by name. printRegressions compares each series'
 * last value with the one before it and with the average of earlier values. load must run before
 * printRegressions, because load is what creates the map.
 */
package archive;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

public final class ExecutionTimeLog {
    private File directory;
    private String baseName;
    /**
     * Series keyed by name; the TreeMap keeps them sorted, so the report lists them
     * alphabetically. Null until load runs.
     */
    private Map seriesByName;

    public ExecutionTimeLog(File directory, String baseName) {
        this.directory = directory;
        this.baseName = baseName;
    }

    private File logFile() {
        return new File(this.directory, this.baseName + "_execution_times.log");
    }

    public final void load() throws IOException {
        // Each load rebuilds the map from scratch, so samples from an earlier load are dropped.
        this.seriesByName = new TreeMap();
        File logFile = logFile();
        FileInputStream fileInputStream = new FileInputStream(logFile);
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream));
        try {
            for (String line = bufferedReader.readLine(); line != null; line = bufferedReader.readLine()) {
                // Lines starting with # are skipped; a blank line gives no tokens and is skipped
                // by the check below.
                if (!line.startsWith("#")) {
                    // Columns: (skipped), time, series name, value
                    StringTokenizer tokenizer = new StringTokenizer(line, ",");
                    if (tokenizer.hasMoreTokens()) {
                        tokenizer.nextToken();
                        long timestamp = Long.parseLong(tokenizer.nextToken().trim());
                        String name = tokenizer.nextToken().trim();
                        double value = Double.parseDouble(tokenizer.nextToken().trim());
                        Series series = (Series) this.seriesByName.get(name);
                        if (series == null) {
                            series = new Series(name);
                            this.seriesByName.put(name, series);
                        }
                        // Samples keep file order, so the last line for a name is taken as its
                        // latest value.
                        series.samples.add(new Sample(timestamp, value));
                    }
                }
            }
        } finally {
            fileInputStream.close();
        }
    }

    public final void appendReport(TestSummary testSummary, Date date) throws IOException {
        File logFile = logFile();
        // Opened in append mode so each report adds to the existing history instead of replacing
        // it.
        FileOutputStream fileOutputStream = new FileOutputStream(logFile, true);
        try {
            testSummary.printTimings(new PrintStream(fileOutputStream), date);
        } finally {
            fileOutputStream.close();
        }
    }

    public final void printRegressions(PrintStream printStream, RegressionThresholds regressionThresholds) {
        if (regressionThresholds == null) {
            return;
        }
        printStream.println("Regression Analysis:");
        printStream.println("===================");
        printStream.println();
        boolean issuesFound = false;
        for (Series series : (Collection<Series>) this.seriesByName.values()) {
            // A series needs at least two samples before a last and a previous value exist.
            if (series.samples.size() > 1) {
                Sample last = (Sample) series.samples.get(series.samples.size() - 1);
                Sample previous = (Sample) series.samples.get(series.samples.size() - 2);
                int windowSize = regressionThresholds.windowSize;
                // Average of up to windowSize samples before the last one.
                int start = (series.samples.size() - 1) - windowSize;
                // The start is clamped for short series; e.g. 4 samples with window 10 gives start
                // -7, clamped to 0, so count is 3 and the first three samples are averaged.
                if (start < 0) {
                    start = 0;
                }
                int count = (series.samples.size() - 1) - start;
                double total = 0.0d;
                for (int index = start; index < series.samples.size() - 1; index++) {
                    // Each value is divided by count as it is added, so the total ends up as the
                    // mean.
                    total += ((Sample) series.samples.get(index)).value / count;
                }
                double average = total;
                double abs = Math.abs(last.value - previous.value);
                // The change against the previous sample must pass both the absolute and the
                // relative threshold; e.g. previous 2.0 and last 2.5 give 0.5 > 0.01 and 0.25 >
                // 0.1.
                if (abs > regressionThresholds.absoluteThreshold && abs / previous.value > regressionThresholds.relativeThreshold) {
                    double abs2 = Math.abs(last.value - average);
                    // The same two tests are applied against the average, so a jump is reported
                    // only when it stands out from both the previous sample and the recent mean.
                    if (abs2 > regressionThresholds.absoluteThreshold && abs2 / average > regressionThresholds.relativeThreshold) {
                        printStream.println("  " + (last.value > average ? "SLOWER" : "FASTER") + ": " + series.name + ": by " + ((Math.abs(last.value - average) / average) * 100.0d) + "% of previous and previous average [last=" + last.value + ", prev=" + previous.value + ", prev avg=" + average + "]");
                        issuesFound = true;
                    }
                }
            }
        }
        if (!issuesFound) {
            printStream.println("  No issues");
        }
    }

    static final class Sample {
        double value;

        public Sample(long timestamp, double value) {
            this.value = value;
        }

    }
}
