/*
 * Default task settings: both abort flags on, mode "export", limiting off with limit -1, threshold
 * 100 and counters at zero.
 */
package archive;

import java.io.File;

public final class TaskConfig {
	public boolean abortOnLocalError = true;
	public boolean abortOnError = true;
	public File file;
	public String exportMode = "export";
	public boolean limitEnabled = false;
	public long limit;
	public int threshold = 100;
	public long unitCount = 0L;
	public long removeAfter = 0L;
	public boolean trackUnits = false;

	public TaskConfig() {
		this.limit = -1L;
	}
}
