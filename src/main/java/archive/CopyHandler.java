/*
 * Strategy interface for copying one file to another with a long result; FileCopier calls it when
 * one is installed.
 */
package archive;

import java.io.File;

public interface CopyHandler {
	long copy (File src, File dst, int mode, int bufferSize, boolean quick, boolean checksum, long checksumLimit);
}
