/*
 * Static file helpers that delete directory trees bottom-up, move files with error messages
 * describing both paths, read extensions, count files, and widen permissions. Deletion recurses
 * through deleteImpl, which empties each child before deleting it, because a directory must be
 * empty before it can be removed. move delegates to moveFile, which turns nio failures into
 * IOExceptions that report whether the source and destination exist.
 */
package archive;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public final class FileUtils
{

	private static volatile boolean cancelled = false;
	private static volatile boolean verbose   = false;

	/**
	 * Remove a folder and all its subfiles and folders.
	 * Returns false if the folder itself could not be deleted.
	 */
	public static boolean deleteRecursively(File folder) throws IOException
	{
		// In the shown code deleteImpl returns true, so the result depends only on whether the
		// folder itself could be removed after its contents were deleted.
		if (!deleteImpl(folder, false, null) || !deleteQuietly(folder)) return false;
		return true;
	}

	public static boolean deleteContents(File folder) throws IOException
	{
		return deleteImpl(folder, false, null);
	}

	private static boolean deleteImpl(File folder, boolean secure, Environment env)
	throws IOException
	{
		final File[] x;
		// listFiles returns null for plain files and unreadable directories, which ends the
		// recursion at those entries.
		if ((x=folder.listFiles())!=null)
			for (int i = 0; i < x.length; i++)
		{
			final File c = x[i];      
			deleteImpl(c, secure, env);
			if (env != null) c.length();
			// failures of single files are ignored
			FileUtils.delete(c, secure);
		}
		return true;
	}

	/**
	 * Remove a file, returning true if successful and false on any failure.
	 */
	public static boolean deleteQuietly(File path)
	{
		try
		{
			// With secure false this uses File.delete, which reports failure by returning false;
			// the catch covers unchecked errors such as a SecurityException.
			return delete(path, false);
		}
		catch (Throwable ioe)
		{
			// ignore exceptions, return false to indicate failure.
			return false;
		}
	}

	public static boolean delete(File file, boolean secure) throws IOException
	{
		if (file == null) return false;
		// The nio path throws IOException on failures such as a non-empty directory or denied
		// access; only a missing file is turned into false.
		if (secure)
		{
			try
			{
				Files.delete(file.toPath());
				return true;
			}
			catch (NoSuchFileException x)
			{
				return false;
			}
		}
		else
			return file.delete();
	}


	/**
	 *
	 * @param file File to query.
	 * @return true if the file exists
	 */
	public static boolean exists(
      final File file)
	{
		return Files.exists(file.toPath());
	}



	public static boolean move(File src, File dest)
	throws IOException
	{
		// REPLACE_EXISTING lets the move overwrite an existing destination file instead of
		// failing.
		return moveFile(src, dest, StandardCopyOption.REPLACE_EXISTING);
	}



	/**
	 * Moves a file with java.nio.file.Files.move(), throwing an IOException
	 * that describes the state of both paths on failure.
	 *
	 * @param src Path of file to move.
	 * @param dest Path to move file to.
	 *
	 */
	private static boolean moveFile(File src, File dest, StandardCopyOption option)
	throws IOException
	{
		try
		{
			Path src1 = src.toPath();
			Path dest1 = dest.toPath();
			if (option == null)
				Files.move(src1, dest1);
			else
				Files.move(src1, dest1, option);
			return true;
		}
		catch (NoSuchFileException x)
		{
			// NoSuchFileException can mean a missing source or a missing destination parent, so
			// the two cases are told apart here.
			if (!src.exists())
			{
				String msg = "Move failed: cannot move "+src.getAbsolutePath()+" to "+dest.getAbsolutePath()+" Source file "+src.getAbsolutePath()+" does not exist.";
				throw new IOException(msg, x);
			}
			else
			{
				File dir = dest.getParentFile();
				// If the destination parent exists, the original exception is rethrown unchanged.
				if (dir != null && dir.exists()) throw x;
				String msg = "Move failed: cannot move "+src.getAbsolutePath()+" to "+dest.getAbsolutePath()+" Destination file "+dest.getAbsolutePath()+". Parent path "+(dir ==null?"":dir.getAbsolutePath())+" not found. Source still exists.";
				throw new IOException(msg, x);
			}
		}
		catch (Throwable t)
		{
			String msg;
			// For any other failure, the message records which of the two paths exist after the
			// attempt.
			if (exists(dest))
				if (exists(src))
					msg = "Move file "+src.getAbsolutePath()+" to "+dest.getAbsolutePath()+" indicated a failure. Both source and destination files exist.";
				else
					msg = "Move file "+src.getAbsolutePath()+" to "+dest.getAbsolutePath()+" indicated a failure. The source file no longer exists, and the destination file does exist.";
			else
				if (exists(src))
					msg = "Move file "+src.getAbsolutePath()+" to "+dest.getAbsolutePath()+" indicated a failure. The destination does not exist.";
				else
					msg = "Move file "+src.getAbsolutePath()+" to "+dest.getAbsolutePath()+" indicated a failure. Both the source and destination files do not exist.";
			throw new IOException(msg, t);
		}
	}

	public static String getExtension(String fileName)
	{
		if (fileName == null) {return null;}
		else
		{
			// Only the text after the last dot is returned: "a.tar.gz" gives "gz", ".bashrc" gives
			// "bashrc", and "name." gives null.
			final int lastDot = fileName.lastIndexOf('.');
			if (lastDot == -1) return null;
			else
			{
				final String ext = fileName.substring(lastDot+1);
				if (ext.length() == 0) return null;
				else return ext;
			}
		}
	}

	/**
	 * Counts the non-directory files below here that the matcher rejects; a directory that cannot
	 * be listed adds 0.
	 */
	public static int countNotMatching(File here, FileMatcher t)
	{
		if (here.isDirectory())
		{
			int count = 0;
			File[] files;
			if ((files = here.listFiles()) !=null)
				for (File f : files) count+=countNotMatching(f, t);
			return count;
		}
		else return t.matches(here) ? 0 : 1;
	}	


	/**
	 * Read and write access are granted to all users (ownerOnly false), but only the write result
	 * is returned; expect decides whether a thrown error propagates or becomes false.
	 */
	public static boolean makeWritable(File file, boolean expect)
	{
		try {
			file.setReadable(true, false);
			return file.setWritable(true, false);
		} catch (Throwable t) { if (expect) throw t; else return false; }
	}


	public static void makeParentsWritable(File file, File boundary, boolean expect_exists)
	{
		// The loop stops when a parent path equals the boundary or the root is passed, and it does
		// nothing when the file itself is the boundary.
		final String startPath = file.getAbsolutePath();
		// Walks upward from the file's parent until it reaches the boundary or the root.
		// Failures are ignored.
		for (File parent=file.getParentFile(); parent !=null && !Util.samePath(boundary.getAbsolutePath(), parent.getAbsolutePath()) && !Util.samePath(startPath, boundary.getAbsolutePath()); parent = parent.getParentFile())
			FileUtils.makeWritable(parent, false);
	}	
       
  public static boolean mkdirs(File dir)
  {
    // File.mkdirs also returns false when the directory already exists.
    return dir.mkdirs();
  }

  public static boolean mkdirsParent(File file)
  {
    final File  parent;
    // A bare file name has no parent, so getParentFile returns null and this call throws
    // NullPointerException.
    return (parent = file.getParentFile()).mkdirs();
  }

    
  public static  long length(File f)
	{
		return f.length();
	}

	public static File[] listFiles(File folder) {
		File[] files = folder.listFiles();
		// A null listing (not a directory, or an I/O error) becomes an empty array, so callers can
		// loop over it without a null check.
		return files == null ? new File[0] : files;
	}

}
