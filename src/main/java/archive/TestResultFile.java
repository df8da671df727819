/*
 * Creates the result file for one test run, making its directory first if needed, and opens a
 * print stream on it. The public count and total fields are left for the caller to fill.
 */
package archive;

import arc.utils.DateTime;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Date;

public final class TestResultFile {
    private File directory;

    public PrintStream  output;
    public File file;
    public int count;
    public int total;

    public TestResultFile(File directory, Date date, int index, String name) {
        try {
            this.directory = directory;
            // Creation fails only if the directory is missing and mkdirs also fails; an existing
            // directory is reused.
            if (!this.directory.exists() && !this.directory.mkdirs()) {
                throw new Exception("Cannot create test database directory: " + this.directory);
            }
            // The name joins the test name, the formatted date and the index; e.g. name disk and
            // index 2 give test_disk_<timestamp>_2.test.
            this.file = new File(this.directory, "test_" + name + "_" + DateTime.formatTimestamp(date) + "_" + index + ".test");
            this.output = new PrintStream(new FileOutputStream(this.file));
        } catch (Throwable e) {
            // Creation errors, such as a file that cannot be opened, escape unchecked and
            // unwrapped.
            throw sneakyThrow(e);
        }
    }

    @Override
    public final boolean equals(Object obj) {
        // Two instances are equal when they refer to the same file path.
        return (obj instanceof TestResultFile) && this.file.equals(((TestResultFile) obj).file);
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
