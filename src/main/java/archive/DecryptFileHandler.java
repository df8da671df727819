/*
 * Processes each file passed to matches with options fixed at construction. In decrypt mode it
 * confirms the file is encrypted, picks a destination path that does not exist yet, streams the
 * decrypted bytes there and prints a summary. Otherwise, when showInfo is set, it only prints the
 * file's encryption info. Problems are reported through PersistentEncrypt and give false, except
 * unexpected open failures, which propagate.
 */
package archive;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public final class DecryptFileHandler implements FileMatcher
{
	private PrintStream out;
	private String destination;
	private boolean decryptMode;
	private boolean useDestDir;
	private File rootDir;
	private String baseDir;
	private byte[] key;
	private boolean createDirs;
	private boolean showInfo;
	
	public DecryptFileHandler(boolean decrypt, PrintStream out, String destination, boolean useDestDir, String baseDir, File rootDir, boolean createDirs, byte[] key, boolean showInfo)
	{
		this.decryptMode = decrypt;
		this.out = out;
		this.destination = destination;
		this.useDestDir = useDestDir;
		this.baseDir = baseDir;
		this.rootDir = rootDir;
		this.createDirs = createDirs;
		this.key = key;
		this.showInfo = showInfo;
	}
	
	@Override
	public boolean matches(File file)
	{
		if (this.decryptMode)
		{
			// Passes false here, while the showInfo branch passes true; a failed check is reported
			// as a likely unencrypted source and the file is skipped.
			if (!PersistentEncrypt.check(file, false, this.out))
			{
				//
				// The source file is presumably not encrypted
				//
				String msg = "Source may not be encrypted";
				PersistentEncrypt.reportError(file.getAbsolutePath(), msg, this.out);
				return false;
			}
			
			//
			// CASE 1: The fully qualified path of the file.
			//
			String destinationPath = this.destination != null ? this.destination : file.getAbsolutePath();
			
			//
			// CASE 2: Contained within the destination folder.
			//
			if (this.useDestDir)
			{
				String parent = new File(this.baseDir).getAbsolutePath();
				// Rebuilds the file's location under baseDir: the parent of the path part returned
				// in parts.value is appended and created if absent; without that part the file
				// lands directly in baseDir.
				NameValuePair parts = PathUtil.splitPath(file.getAbsolutePath(), this.rootDir.getAbsolutePath());
				if (parts.value != null)
				{
					String relative = PathUtil.parentPath(parts.value, File.separator);
					parent = PathUtil.joinPath(parent, relative, File.separator);
					
					File dir = new File(parent);
					if (!dir.exists())
					{
						if (!dir.mkdirs())
						{
							String message = "Could not create destination directory";
							PersistentEncrypt.reportError(file.getAbsolutePath(), message, this.out);
							return false;
						}
					}
				}
				
				destinationPath = PathUtil.joinPath(parent, file.getName(), File.separator);
			}
			else if (new File(destinationPath).isDirectory() || !this.createDirs)
			{
				File dir = new File(destinationPath);
				if (!this.createDirs)
				{
					dir.mkdirs();
				}
				
				File destFile = new File(destinationPath);
				destinationPath = destFile.getAbsolutePath();
				destinationPath = PathUtil.joinPath(destinationPath, file.getName(), File.separator);
			}

			//
			// Appends a counter until the destination name is unused.
			//
			int i = 1;
			String original = destinationPath;
			while (new File(destinationPath).exists())
			{
				// Each retry joins the unchanged original with the counter using "." as separator,
				// so candidates use 1, then 2, and so on, and counters never stack.
				destinationPath = PathUtil.joinPath(original, Integer.toString(i), ".");
				i++;
			}
			
			BufferedOutputStream dest;
			try {
				dest = new BufferedOutputStream(new FileOutputStream(destinationPath));
			} catch (FileNotFoundException e) {
				// Permission errors are recognised only by the message text and skip the file; any
				// other open failure escapes through rethrowUnchecked.
				String msg = e.getMessage();
				if (msg.toLowerCase().contains("permission denied"))
				{
					PersistentEncrypt.report(destinationPath, "Permission Denied", false, this.out);
					return false;
				}
				else
				{
					throw rethrowUnchecked(e);
				}
			}

			try {
				// Reads through DecryptingInputStream with the key in 16384-byte chunks until read
				// returns -1, writing only the count bytes actually read.
				FileInputStream fin = new FileInputStream(file);
				DecryptingInputStream dest2 = new DecryptingInputStream(fin, this.key);
				
				boolean complete = false;
	    		do
	    		{
	    			byte[] buffer = new byte[16384];	    		
		    		int count = dest2.read(buffer);
		    		if (count == -1)
		    		{
		    			complete = true;
		    		}
		    		else
		    		{
		    			dest.write(buffer, 0, count);
		    		}
	    		}
	    		while (!complete);
	    		dest2.close();
	    		
	    		// Closing the buffered stream writes out its remaining bytes before success is
	    		// reported.
	    		dest.close();

	    		this.out.println();
	    		this.out.println(" Decryption success");
	    		this.out.println(" ------------------");
	    		this.out.println("    Source:         " + file.getAbsolutePath());
	    		this.out.println("    Destination:    " + destinationPath);
			} catch (IOException e) {
				// The decryption cause is told apart by message text: a padding error suggests a
				// wrong password, and a key error suggests missing strong-encryption support.
				if (e.getMessage().contains("javax.crypto.BadPaddingException"))
				{
					String msg = "Password supplied may be incorrect";
					PersistentEncrypt.reportError(file.getAbsolutePath(), msg, this.out);
				}
				else if (e.getMessage().contains("java.security.InvalidKeyException"))
				{
					String msg = "Source encrypted using strong encryption";
					String[] lines = {"1. Enable support for strong encryption",
									  "   Hint: Oracle's JCE Unlimited Strength extension",
									  "2. Decrypt the source on the system with strong",
									  "   encryption enabled"};
					PersistentEncrypt.reportLines(file.getAbsolutePath(), msg, lines, this.out);
				}
				else
				{
					e.printStackTrace();
				}

				return false;
			}
		}
		else if(this.showInfo)
		{
			PersistentEncrypt.check(file, true, this.out);
		}
		return true;
	}

	//
	// Rethrows a checked exception without declaring it.
	//
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
	{
		// T is inferred as RuntimeException at the call site and the cast is erased, so a checked
		// exception leaves undeclared; the return type only lets callers write throw.
		throw (T) thrown;
	}
}
