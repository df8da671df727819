/*
 * Walks file-system trees and encodes them as a token stream on a DataOutputStream. writeArchive
 * writes a fixed header, then runs writeRoot once per ScanOptions, or once with defaults.
 * writeRoot first checks that every root is readable. It then writes token 2 with the root's
 * parent path, recurses through writeTree, and closes with token 3. writeTree opens a token 2
 * block for each non-empty named directory, writes a token 4 record for each changed file, and
 * closes the block with token 3. With a null stream nothing is written, but files are still
 * counted, totalBytes is summed and check-sums are computed.
 */
package archive;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Scans one or more file-system trees and writes a binary archive.
 */
public final class ArchiveWriter {

	private Vector roots = null;

	/**
	 * Maximum number of leading bytes of each file fed into the CRC-32; it goes into the header. A
	 * value of 0 or less turns per-file check-sums off.
	 */
	public long checksumLimit = Long.MAX_VALUE;

	/**
	 * Files whose check-sum could not be computed.
	 */
	private Vector suffixes = null;

	/**
	 * When true, check-sum failures are printed as warnings instead of being collected into
	 * suffixes.
	 */
	public boolean verbose = false;

	/**
	 * Sum of the lengths of files found newer than the timestamp during the last writeArchive
	 * call; it is reset at the start of each call.
	 */
	public long totalBytes ;

	private Map fileNames = new HashMap ();
	private Map dirNames = new HashMap ();

	private boolean finished = false;

	public final long writeArchive (OutputStream os, long timestamp, List filters) throws IOException {

		totalBytes = 0;

		// A null stream switches the whole run to counting mode: all writes are skipped, but
		// entries are still counted and totalBytes is still accumulated.
		DataOutputStream dos = (os == null)? null : new DataOutputStream (os);

		if(dos != null) {
			// The header layout is fixed: int 1, int 1, the check-sum limit as a long, int 1, then
			// int 2 followed by the update timestamp and the write time as longs.
			dos.writeInt (1);
			dos.writeInt (1);
			dos.writeLong (this.checksumLimit); // check-sum byte limit
			dos.writeInt (1);

			dos.writeInt (2);
			dos.writeLong (timestamp);
			dos.writeLong (Time.currentTimeMillis());
		}

		long entryCount = 0;

		// Without filters, a default ScanOptions is used; its null roots and null suffixes mean
		// every file-system root and every file.
		if(filters == null) {
			ScanOptions so = new ScanOptions();
			entryCount += writeRoot (dos, timestamp, so);
		} else {
			// Each filter is a separate pass, so a file covered by two filters is counted and
			// written twice.
			for(int n = 0; n < filters.size(); n++) {
				ScanOptions options = (ScanOptions) filters.get (n);
				entryCount += writeRoot (dos, timestamp, options);
			}
		}

		return entryCount;
	}

	/**
	 * Runs one ScanOptions pass and returns how many files passed the suffix filter, including
	 * files not newer than the timestamp.
	 */
	private long writeRoot (DataOutputStream dos, long updateTimestamp, ScanOptions options) {

		try {

			List roots = options.roots;

			// Null roots expand to File.listRoots(), every root the platform reports.
			if(roots == null) {
				File array[] = File.listRoots ();
				roots = new Vector (array.length);
				for(int i=0; i < array.length; i++) {
					roots.add (array[i]);
				}
			}

			// All roots of this pass are checked before any of them is written, so one unreadable
			// root aborts the pass before it emits any tree.
			for(int i=0; i < roots.size(); i++) {
				File root = (File) roots.get (i);
				if(root.canRead() == false) {
					throw new Exception ("Cannot access/read directory: " + root.getAbsolutePath ());
				}
			}

			long entryCount = 0;

			for(int i=0; i < roots.size(); i++) {
			    File root = (File) roots.get (i);
			    root = root.getAbsoluteFile();
				// A root such as / has no parent, so the root's own path is written as the prefix
				// instead.
				File parent = root.getParentFile();
				if(dos != null) {
					if(parent == null) {
						parent = root;
					}
					dos.writeInt (2); // token
					String parentPath = parent.getAbsolutePath();
					// UNC paths keep their leading double backslash and only the rest is
					// converted, e.g. \\host\share becomes \\host/share.
					if(parentPath.startsWith ("\\\\")) {
						parentPath = "\\\\" + toSlashes (parentPath.substring (2));
					} else {
						parentPath = toSlashes (parentPath);
					}
					// Trailing slashes are stripped, so C:\ is written as C: and / as an empty
					// string, which writeString encodes as length 0.
					while (parentPath.endsWith ("/")) {
						parentPath = parentPath.substring (0, parentPath.length () - 1);
					}
					writeString (dos, parentPath);
				}
				entryCount += writeTree (dos, updateTimestamp, root, options);
				if(dos != null) {
					// When dos is set, parent was replaced by root above if it was null, so every
					// opening token 2 gets its closing token 3.
					if(parent != null) {
						dos.writeInt (3); // token
					}
				}
			}

			if(dos != null)
				dos.flush();

			return entryCount;
		} catch (Throwable e) {
			throw rethrow (e);
		}
	}

	/**
	 * Recursively emits a file record or a directory block, and returns how many files below root
	 * passed the suffix filter.
	 */
	private long writeTree (DataOutputStream dos, long updateTimestamp, final File root, ScanOptions options) throws IOException {

		// Entries named . or .. are skipped and add nothing to the count.
		if(root.getName().equals(".") || root.getName().equals("..")) {
			return 0;
		}

		long entryCount = 0;

		if(root.isDirectory() == false) {

			// Null suffixes accept every file. Otherwise the text after the last dot of the whole
			// absolute path must be in the list: report.tar.gz gives gz, and a path with no dot is
			// rejected.
			boolean processFile = (options.suffixes == null);

			if(processFile == false) {
				String path = root.getAbsolutePath();
				int     n = path.lastIndexOf ('.');

				if(n == -1) {
					processFile = false;
				} else {
					String extension = path.substring (n + 1);
					processFile = options.suffixes.contains (extension);
				}
			}

			if(processFile == false) {
				return 0;
			}

			// Counted before the timestamp test, so unchanged files add to the count but are
			// neither check-summed nor written.
			entryCount++;

			long lastModified = root.lastModified();

			// Files modified at or before updateTimestamp are skipped; only strictly newer files
			// are measured, hashed and written.
			if(lastModified <= updateTimestamp) {
				return entryCount;
			}

			long fileLength = FileUtils.length (root);

			totalBytes += fileLength;

			long fileChecksum = 0;
			// reset to zero when the check-sum cannot be computed
			long limit = this.checksumLimit;

			if(limit > 0) {
				try {
					// The buffer is sized min(limit, 4096), so a limit of 100 gives a 100-byte
					// buffer; the int cast only applies below 4096.
					InputStream is = new BufferedInputStream (
							new FileInputStream (root),
							(this.checksumLimit < 4096) ? (int) this.checksumLimit : 4096
					);
					// Only files longer than the limit are wrapped, so with limit 1000 a 5000-byte
					// file has only its first 1000 bytes hashed.
					if(this.checksumLimit < fileLength) {
						is = new BoundedInputStream (
							is,
							this.checksumLimit
						);
					}
					try {
						fileChecksum = Crc32Checksum.checksum (is);
					} finally {
						is.close();
					}
				} catch (Throwable e) {
					String message = "Cannot compute check-sum for '" + root.getAbsolutePath () + "': " + e.getMessage ();
					if(this.verbose) {
						System.out.println ("Warning: " + message);
					} else {
						// Created lazily; failed files accumulate across calls and are never
						// cleared here.
						if(this.suffixes == null) {
							this.suffixes = new Vector ();
						}
						try {
							this.suffixes.add (root);
						} catch (Throwable f) {
						}
					}
					// Zeroing the local limit makes the record carry a false check-sum flag
					// instead of the zero left in fileChecksum.
					limit = 0;
				}
			}

			// In counting mode no record is written for the file.
			if(dos == null) {
				String cmpName = toSlashes (root.getAbsolutePath());
				new ArchiveFileEntry (
						cmpName,
						root.length(),
						-1,
						lastModified,
						lastModified,
						null,
						null,
						limit, fileChecksum
				);
			} else {

				// The file record is token 4, the bare name (the path comes from the enclosing
				// directory tokens), the length, -1, the modification time twice, two zero
				// references, then a boolean flag and, when the flag is true, the CRC long.
				dos.writeInt (4); // token

				writeString (dos, root.getName());
				dos.writeLong (fileLength); // file size
				dos.writeLong (-1);
				dos.writeLong (lastModified);
				dos.writeLong (lastModified);
				writeRef (dos, null);
				writeRef (dos, null);

				if(limit > 0) {
                    dos.writeBoolean (true);
                    dos.writeLong (fileChecksum);
                } else {
					dos.writeBoolean (false);
				}
			}

			return entryCount;
		}

		File[] young = FileUtils.listFiles (root);

		// A null or empty listing returns 0 and writes no tokens, so such a directory never
		// appears in the stream.
		if( young == null || young.length == 0) {
			return 0;
		}

		// An empty name, as File gives for /, writes no directory token, so the children sit
		// directly under the parent path written by writeRoot.
		String cmpPath = root.getName ();
		if(cmpPath != null && cmpPath.length() == 0) {
		    cmpPath = null;
		}

		if(dos != null && cmpPath != null) {
			dos.writeInt (2); // token
			writeString (dos, root.getName ());
		}

		for(int i=0; i < young.length; i++) {
			entryCount += writeTree (dos, updateTimestamp, young[i], options);
		}

		if(dos != null && cmpPath != null) {
			dos.writeInt (3); // token
		}

		return entryCount;
	}

	private static String toSlashes (String str) {
		return str.replace ('\\', '/');
	}

	/**
	 * Writes a length-prefixed UTF-8 string: an int byte count, then the bytes, e.g. é becomes
	 * length 2 and two bytes. Null and empty both become a lone 0.
	 */
	private static void writeString (DataOutputStream dos, String value) throws IOException {
		if(value == null || value.length () == 0) {
			dos.writeInt (0);
		} else {
			byte[] bytes = value.getBytes("UTF-8");
			dos.writeInt (bytes.length);
			dos.write (bytes);
		}
	}

	/**
	 * Writes 0 for a null reference, otherwise its id.
	 */
	private static void writeRef (DataOutputStream dos, IdRef value) throws IOException {
		if(value == null) {
			dos.writeInt (0);
		} else {
			dos.writeInt (value.id);
		}
	}

	/**
	 * The unchecked cast to T lets any Throwable, checked or not, propagate without being
	 * declared; the RuntimeException return type only lets callers write throw rethrow(e).
	 */
	@SuppressWarnings ("unchecked")
	private static <T extends Throwable> RuntimeException rethrow (Throwable thrown) throws T {
		throw (T) thrown;
	}

	private int minVersion = 1;
	private int maxVersion = 1;
}
