/*
 * Copies a file through a CopyHandler when one is installed, otherwise through StreamCopy with an
 * optional CRC-32, and returns the check-sum or null. The handler is a static shared by all
 * threads and read and written only through synchronized accessors.
 */
package archive;

import arc.streams.StreamCopy;

import java.io.File;
import java.io.IOException;

public final class FileCopier {

	private static CopyHandler handler = null;
	private static ThreadLocal threadHandler = new ThreadLocal ();

	public static synchronized void setHandler (CopyHandler handler) {
		FileCopier.handler = handler;
	}

	private static synchronized CopyHandler getHandler () {
		return FileCopier.handler;
	}

	public static Long copyFile (File src, File target, int mode, int bufferSize, boolean quick, boolean checksum, Environment env) throws IOException {

		CopyHandler handler;

		// The handler is read once through the synchronized getter, so a concurrent setHandler
		// cannot switch it partway through this call.
		if((handler = getHandler()) == null) {
			Crc32Checksum chk = null;
			if(checksum)
				chk = new Crc32Checksum();
			StreamOptions opts = new StreamOptions();
			opts.bufferSize = bufferSize;
			StreamCopy.copyFile (src, target, chk, quick, opts, null);
			// With checksum false no Crc32Checksum exists, so this path returns null.
			if(chk == null)
				return null;
			else
				return chk.getChecksum();
		} else {
			try {
				// The handler receives the fixed values 438 and 0 for mode and check-sum limit;
				// its long result is autoboxed to Long.
				return handler.copy (src, target, 438, bufferSize, quick, checksum, 0);
			} catch (Throwable e) {
				throw e;
			}
		}
	}
}
