/*
 * Output stream that appends to a per-day file, prefix_yyyy-MM-dd.txt, in a fixed directory. The
 * constructor opens today's file at once and throws FileNotFoundException if that fails. Every
 * write first checks whether the file for the current day exists. When the day changes or the file
 * has been removed, it creates the new file and reopens the stream, so output rolls over without
 * the caller noticing.
 */
package archive;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

final class DailyLogStream extends OutputStream {

	private File directory;
	private String filePrefix;
	private FileOutputStream stream;
	final private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	public DailyLogStream(Terminal console, File directory, String filePrefix)
			throws FileNotFoundException {

		this.stream = null;
		this.filePrefix = filePrefix;
		this.directory = directory;

		this.openFile();
	}

	@Override
	public final void write(int b) throws IOException {

		this.ensureFileExists();

		this.stream.write(b);
	}

	@Override
	public final void write(byte[] b) throws IOException {

		this.ensureFileExists();

		this.stream.write(b);
	}

	@Override
	public final void write(byte[] b, int off, int len) throws IOException {

		this.ensureFileExists();

		this.stream.write(b, off, len);
	}

	/**
	 * Checked on every write, so the first write after the date changes goes to a newly created
	 * file for the new day.
	 */
	private void ensureFileExists() throws IOException {

		if (!this.currentFile().exists()) {

			this.currentFile().createNewFile();
			this.openFile();
		}
	}

	private File currentFile() {

		// The name is built from the clock at each call; prefix "log" gives log_ plus the
		// formatted day plus ".txt".
		return new File(this.directory, this.filePrefix + "_" + this.dateFormat.format(new Date()) + ".txt");
	}

	private void openFile() throws FileNotFoundException {

		// The previous day's stream is closed before switching; a failure while closing is ignored
		// so the new file still opens.
		if (this.stream != null) {

			try {

				this.stream.close();

			} catch (IOException ioe) {
			}
		}
		LogSettings.setDefaultDirectory(this.currentFile());
		// Opened in append mode, so reopening the same day's file keeps what was already written.
		this.stream = new FileOutputStream(this.currentFile(), true);
	}
}
