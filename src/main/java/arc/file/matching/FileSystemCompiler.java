/*
 * Walks a file tree, or any FileCursor, matches each position against constructs found through a
 * stack of nested Profile scopes, and hands each matched file, empty directory or group of files
 * to a FileVisitor. The visit runs on the calling thread, or through a WorkerPool when more than
 * one thread is configured. compileLoop drives matching; compileEntry and compileList route work
 * to compileFileWith for single files or to compileArchive for several files visited as one
 * archive. Transient failures are retried in ten-second waits until maxRetryAge passes, and
 * recently modified files are polled until they settle. A per-thread nesting count pairs the
 * progress listener's onFile and onComplete around the outermost compileEntry, and the static
 * methods at the end expose private steps to the worker actions.
 */
package arc.file.matching;

import archive.ArchiveInfo;
import archive.ArchiveWithListAction;
import archive.ArchiveEntryWriter;
import archive.LifecycleListener;
import archive.FileChecksum;
import archive.FileCursor;
import archive.ArchiveWithFileAction;
import archive.FileTask;
import archive.FileUtils;
import archive.FileVisitor;
import archive.Profile;
import archive.FileListEntry;
import archive.LogSettings;
import archive.LoggingSupport;
import archive.ProgressInputStream;
import archive.ImportProgressListener;
import archive.ProgressOutputStream;
import archive.RandomAccessFileStream;
import archive.ServerLogger;
import archive.FileSizeReporter;
import archive.SingleFileCursor;
import archive.Time;
import archive.Util;
import archive.FileStreamEntry;
import archive.FileProcessor;
import archive.WorkerPool;
import archive.ArchiveSizeReporter;
import arc.archive.ArchiveXmlOutput;
import arc.exception.TransientFailure;
import arc.exception.TransientIOFailure;
import arc.utils.Task;
import arc.xml.XmlDoc;
import arc.xml.XmlDocMaker;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

/**
 * compiler over a file system tree as compile source
 */
public final class FileSystemCompiler {

	public final static String separator = File.separator;
	private File rootFile;
	/**
	 * Absolute path of the root file's parent without a trailing separator, or null when there is
	 * no parent; relativePath and parentRelativePath cut paths against it.
	 */
	private String rootPath;
	/**
	 * Milliseconds a file must stay unmodified before waitForSettle accepts it; zero turns the
	 * wait off.
	 */
	private long pollInterval = 30000L;
	/**
	 * Upper bound in milliseconds on the settle wait; with the defaults that is 600 one-second
	 * polls, or 20 rounds of 30 s.
	 */
	private long pollTimeout = 600000L;
	/**
	 * Counts compileLoop iterations so that every tenth one calls Task.pause.
	 */
	private long checkpointCounter;
	private long processedCount;
	private Stack profileStack;
	/**
	 * Always the top of profileStack; pushProfile and compileLoop update both together.
	 */
	private Profile currentProfile = null;
	private boolean terminated;
	private int threadCount = 1;
	private List listeners;
	private boolean skipUnreadable;
	/**
	 * Set to 86400000 ms (24 hours) in the constructor; retryWait rethrows the failure once this
	 * much time has passed since the first attempt.
	 */
	private long maxRetryAge;

	/**
	 * Null unless more than one thread was asked for, in which case files and archives are
	 * submitted here rather than visited inline.
	 */
	private WorkerPool executor;
	private ImportProgressListener listener;
	/**
	 * Per-thread count of nested compileEntry calls, used only while a listener is set; null means
	 * no entry is open on this thread.
	 */
	private static ThreadLocal nestingDepth = new ThreadLocal();
	
	public final ImportProgressListener getListener() { return listener; }
	public final void setListener(ImportProgressListener pl) { listener = pl; }

  public static void configureLogging(LogSettings config) {
		LoggingSupport.configure(config); }

	private static ServerLogger logger;

	public static void setLogger(ServerLogger l) { logger = l; }
	/**
	@param File rf root file
	@param Profile profile profile whose root is the initial scope
	@param int tc number of worker threads; more than one uses a worker pool
	**/
	public FileSystemCompiler(
    File rf, Profile profile, int tc
	) {
	  profileStack = new Stack();
	  pushProfile(profile.copy());
		rootFile = rf;
		// Example: rf = /data/in gives rootPath "/data"; a root with no parent, such as "/", gives
		// null, and relativePath then returns paths unchanged.
		rootPath = (rootFile == null)? null : (rootFile.getAbsoluteFile().getParentFile() == null)? null : rootFile.getAbsoluteFile().getParentFile().getAbsolutePath();
		// Drops a trailing separator (for example "C:\" becomes "C:") so
		// substring(rootPath.length()+1) skips exactly one separator.
		if ((rootPath != null) && rootPath.endsWith(separator)) rootPath = rootPath.substring(0, rootPath.length() - separator.length());
		checkpointCounter = 0;
		processedCount = 0;
		terminated = false;
		listeners = null;
		skipUnreadable = true;
		maxRetryAge = 86400000L;
		threadCount = tc;
		// With tc of 1 or less executor stays null and every visit runs on the caller's thread.
		if (threadCount > 1 ) {
			executor = new WorkerPool("FCP", threadCount, new FileProcessor(this));
		}
	}

	public final void addListener(LifecycleListener cl) {
		// The Vector is created lazily on first use; until then the fire methods return at once.
		if (listeners == null) listeners = new Vector();
		listeners.add(cl);
	}

	private void fireBegin(FileTask e, String zname, long len) {
		if (listeners == null) return;
		for (int i0 = 0; i0 < listeners.size(); i0++) {
			listeners.get(i0);
		}
	}

	private void fireEnd(FileTask e, String zname, long len) {
		if (listeners == null) return;
		for (int i0 = 0; i0 < listeners.size(); i0++) {
			listeners.get(i0);
		}
	}

	private void fireSkip(FileTask e, String zname, long len) {
		if (listeners == null) return;
		for (int i0 = 0; i0 < listeners.size(); i0++) {
			listeners.get(i0);
		}
	}

	/**
	 * Calls onFinish on each registered listener in order; synchronized so that worker threads
	 * calling it through the static entry points do not interleave.
	 */
	private synchronized void fireFinish(FileTask e, String fn, long l) {
		if (listeners == null) return;
		for (int i0 = 0; i0 < listeners.size(); i0++) {
			LifecycleListener l0;
			l0 = (LifecycleListener) listeners.get(i0);
			l0.onFinish();
		}
	}
	/**
	 * Synchronized because workers raise the count through incrementProcessed while the caller
	 * reads it.
	 */
	private synchronized void countProcessed() {
		processedCount++;
	}

	private synchronized void fireError(FileTask e, String fn, long l) {
		if (listeners == null) return;
		for (int i0 = 0; i0 < listeners.size(); i0++) {
			listeners.get(i0);
		}
	}

	public final long getProcessedCount() { return processedCount; }
	public final synchronized boolean isTerminated() { return terminated; }

	/**
	look up a profile through the scope stack and push it
	onto the stack as the current scope
	@param String pn profile name
	**/
	public final void enterProfile(String pn) {
		// The search starts at the top of the stack, so a profile in an inner scope shadows one
		// with the same name further out; a miss throws the checked Exception unchecked.
		Profile ip = findProfile(pn, profileStack.size()-1);
		if (ip == null) throw sneakyThrow(new Exception("Profile not found: " + pn));
		pushProfile(ip);
	}

	/**
	search the scope stack downwards for given profile name
	@param String pn profile name
	@param int index stack index to start from
	@return Profile
	**/
	private final Profile findProfile(String pn, int index) {
	  // Example: with three scopes and index 2, profiles 2, 1 and 0 are asked in turn and null
	  // comes back if none knows the name. The stack is never empty, because the constructor
	  // pushes one profile.
	  for (;;) {
	    Profile ip = (Profile) profileStack.get(index);
	  	if ((ip = ip.findProfile(pn)) != null) return ip;
	  	if (index == 0) break;
	  	index--;
	  }
	  return null;
	}

	/**
	@param Profile ip profile to push onto and use as scope
	**/
	private void pushProfile(Profile ip) {
		profileStack.push(ip);
		currentProfile = ip;
	}

	/**
	@param File f file whose depth below the root file is wanted
	@return int depth, or -1 if f is not below the root file
	**/
	public final int depthOf(File f) {
	  // Counts parent steps until f equals rootFile; for root /a and f /a/b/c this gives 2.
	  // File.equals compares paths as written, so a relative f never matches an absolute root and
	  // ends with -1.
	  int i = 0;
		while (!(f.equals(rootFile))) {
			f = f.getParentFile();
			if (f == null) return -1;
			i++;
		}
		return i;
	}

	/**
	@param String pn construct name
	@return FileTask
	**/
	public final FileTask getConstruct(String pn) {
		// Same downward scope search as enterProfile, but through Profile.findConstruct.
		FileTask r = findConstruct(pn, profileStack.size()-1);
		if (r == null) throw sneakyThrow(new Exception("Construct not found: " + pn));
		return r;
	}

	/**
	@param String id construct id
	@param int index stack index to start from
	@return FileTask
	**/
	private final FileTask findConstruct(String id, int index) {
	  for (;;) {
	    Profile ip = (Profile) profileStack.get(index);
	    FileTask r = ip.findConstruct(id);
	  	if (r != null) return r;
	   if (index == 0) break;
	   index--;
	  	}
		return null;
	}

	/**
	compile the tree below the root file
	@return boolean
	**/
	public final boolean compileRoot(
	  FileVisitor v, boolean doProtectMetadata, boolean isOptional
	) throws ConstructMetadata.ConstructMetadataException, FileSystemCompiler.ExTerminated, XmlDoc.ExInvalidPathSyntax, XmlDocMaker.ExNoRootNode, ExSyntaxError, XPath.ExInvalid, IOException, InterruptedException {
		// Wraps the root file in a one-file cursor so the root goes through the same loop as any
		// other source.
		SingleFileCursor rc = new SingleFileCursor(rootFile);
		return compileSource(rc, v, doProtectMetadata, isOptional);
	}

	public final boolean compileSource(
	  FileCursor rf, FileVisitor v, boolean doProtectMetadata, boolean isOptional
	) throws ConstructMetadata.ConstructMetadataException, FileSystemCompiler.ExTerminated, XmlDoc.ExInvalidPathSyntax, XmlDocMaker.ExNoRootNode, ExSyntaxError, XPath.ExInvalid, IOException, InterruptedException {
		return compileLoop(rf, v, doProtectMetadata, isOptional, false);
	}

	/**
	FileCursor fs cursor over the files to compile
	FileVisitor v visitor which creates the tasks
	@return boolean false if a task failed to compile
	**/
	public final boolean compileLoop(
	  FileCursor fs, FileVisitor v, boolean doProtectMetadata, boolean isOptional, boolean doPopProfileEver
	) throws ConstructMetadata.ConstructMetadataException, FileSystemCompiler.ExTerminated, XmlDoc.ExInvalidPathSyntax, XmlDocMaker.ExNoRootNode, ExSyntaxError, XPath.ExInvalid, IOException, InterruptedException {
	  while (fs.hasRemaining()) {
		  checkpointCounter++;
		  // Every tenth iteration yields through Task.pause.
		  if ((checkpointCounter % 10) == 0) Task.pause();
	    FileTask fa = currentProfile.findMatchingConstruct(this, fs);
		  if (fa == null) { // no task in current scope: move on
		  	fs.next();
				}
			else {
				// A false result from a construct stops the whole loop at once and is passed up as
				// false.
				if (!fa.compile(this, fs, v, doProtectMetadata, isOptional)) return false;
				}
	  // Pops the top scope once, after the first cursor step, so the scope below becomes current
	  // again for the rest of the cursor.
	  if (doPopProfileEver) {
	    profileStack.pop();
	  	currentProfile = (Profile) profileStack.peek();
	    doPopProfileEver = false; // Once!
	  	}
	  }
		return true;
	}

	/**
	 * Example: with rootPath "/data", "/data/in/a.txt" becomes "in/a.txt" and "/data" itself
	 * becomes "data". mp is expected to begin with rootPath followed by one separator.
	 */
	private String relativePath(String mp) {
		if (rootPath == null) return mp;
		if (mp.equals(rootPath)) {
			int i0 = mp.lastIndexOf(File.separator);
			if (i0 == -1) return mp;
			return mp.substring(i0+1);
			}
		return mp.substring(rootPath.length()+1);
	}

	/**
	called by <code>compileEntry</code>; on the outermost entry waits for the
	workers, finishes the listener and rethrows t if given
	@param Throwable t
	**/
	private void handleFailure(Throwable t) {
		// Without a listener compileEntry never sets the depth, so there is nothing to unwind.
		if (listener == null) return;
	  Integer i0 = (Integer) nestingDepth.get();
	  if (i0 == null) return;
	  // Inner entries only step the depth down; the drain and onComplete are left to the outermost
	  // entry.
	  if (i0.intValue() > 1) {
			nestingDepth.set(new Integer(i0.intValue() - 1));
			return;
	  }
		try {
			// Workers may still hold submitted entries, so the pool must drain before
			// listener.onComplete() reports the whole entry as done.
			if (executor != null) executor.awaitTermination();
			listener.onComplete();
		} catch (Throwable t2) {
			// If onComplete fails while no failure is already being reported, its error is thrown;
			// otherwise the original t wins below.
			if (t == null) throw sneakyThrow(t2);
		}
		finally { nestingDepth.remove(); }
		if (t != null) throw sneakyThrow(t);
	}

  public final void compileEntry(
    FileTask cnst, String relativeEntryName, File af,
    FileVisitor v, ArchiveInfo prof0, boolean doProtectMetadata, boolean indexElements
  ) throws FileSystemCompiler.ExTerminated {
    // Checked before any state is touched, so a terminated compiler changes neither prof0 nor the
    // nesting depth.
    if (isTerminated()) throw new FileSystemCompiler.ExTerminated();
    prof0.author = cnst.label;
    if (listener != null) {
	    Integer i0 = (Integer) nestingDepth.get();
			if (i0 != null) {
			  nestingDepth.set(new Integer(i0.intValue() + 1));
				}
			else {
			  nestingDepth.set(new Integer(1));
			  // onFile is reported only for the outermost entry on this thread; nested entries
			  // just raise the depth.
			  try {
				  listener.onFile(af.getAbsoluteFile());
			  } catch (Throwable t2) {
					// A failure in onFile runs the same unwind as any other failure, so the
					// depth set just above is cleared again.
					handleFailure(t2);
				  }
				}
    }
    try {
			// A construct with a depth visits the file as a one-element archive; one without a
			// depth goes through the per-file path.
			if (cnst.hasDepth()) {
			  int i0 = cnst.getDepth();
			  List list0 = new ArrayList(1);
			  list0.add(af);
				compileArchive(cnst, relativeEntryName, list0, i0, prof0, v, listener, doProtectMetadata, indexElements);
			  }
			else {
				// Only the per-file path takes the construct's description as version;
				// compileArchive sets its own version.
				prof0.version = cnst.description;
				compileFileWith(cnst, relativeEntryName, af, prof0, v, listener, doProtectMetadata, indexElements);
			}
			// Normal completion also runs the unwind, so the depth set above is stepped down or
			// cleared on every path.
			handleFailure(null);
    } catch (Throwable t) {
      // Any throwable, ExTerminated included, ends up here; handleFailure rethrows it only at the
      // outermost level and only with a listener set, otherwise it is rethrown here.
      handleFailure(t);
      throw sneakyThrow(t);
  	  }
  }

  /**
   * Example: a failure 25 hours after startTime is rethrown at once; an earlier one waits 10
   * seconds, in one-second steps that check termination, before the caller tries again.
   */
  private void retryWait(FileTask fEnum, String mappedPath, Throwable t, long startTime
	) throws FileSystemCompiler.ExTerminated {
		if (isTerminated()) throw new FileSystemCompiler.ExTerminated();
		if (Time.currentTimeMillis() - startTime > maxRetryAge) throw sneakyThrow(t);
		if (listeners != null) {
			for (int i0 = 0; i0 < listeners.size(); i0++) {
				listeners.get(i0);
			}
		}
		for (long i0 = 0; i0 < 10000; i0+= 1000) {
			if (isTerminated()) throw new FileSystemCompiler.ExTerminated();
			// An interrupt during the sleep is rethrown unchecked, which ends the retry loop.
			try { Thread.sleep(1000); }
			catch (Throwable t2) { throw sneakyThrow(t2); }
		}
		if (listeners != null) {
			for (int i0 = 0; i0 < listeners.size(); i0++) {
				listeners.get(i0);
			}
		}
  }

  public final void compileList(
    FileTask cnst, String mappedPath, List files, FileVisitor v,
    ArchiveInfo prof0, boolean doProtectMetadata, boolean indexElements)
  throws FileSystemCompiler.ExTerminated, XmlDoc.ExInvalidPathSyntax, XmlDocMaker.ExNoRootNode, ExSyntaxError, XPath.ExInvalid, IOException, InterruptedException {
	  if (isTerminated()) throw new FileSystemCompiler.ExTerminated();
    // An ArchiveInfo is created only when a label is to be recorded; otherwise prof0 goes on as
    // passed.
    if (Util.hasText(cnst.label)) {
      if (prof0 == null) prof0 = new ArchiveInfo();
    	prof0.author = cnst.label;
    }
    // With a depth the whole list becomes one archive; without one each file is compiled
    // separately.
    if (cnst.hasDepth()) {
			compileArchive(cnst, mappedPath, files, cnst.getDepth(), prof0, v, listener, doProtectMetadata, indexElements);
			return;
    	}
    int i0;
    for (i0 = 0; i0 < files.size(); i0++) {
    	// Stops at the first file whose settle wait times out.
    	if (!compileFileWith(cnst, mappedPath, (File) files.get(i0), prof0, v, listener, doProtectMetadata, indexElements)) return;
    }
  }

  private boolean compileFileWith(
  	FileTask fEnum, String mappedPath, File p,	ArchiveInfo prof1,
  	FileVisitor v, ImportProgressListener pl, boolean doProtectMetadata, boolean indexElements
  ) throws FileSystemCompiler.ExTerminated, XmlDoc.ExInvalidPathSyntax, XmlDocMaker.ExNoRootNode, ExSyntaxError, XPath.ExInvalid, IOException, InterruptedException {
  	long startTime = Time.currentTimeMillis();
  	// A transient failure anywhere in the try block runs retryWait and then repeats the whole
  	// attempt for p; break ends the loop once an attempt succeeds.
  	while (true) {
	  	try {
				if (isTerminated()) throw new FileSystemCompiler.ExTerminated();
	  		if (p.isDirectory()) {
	  			File[] ff = FileUtils.listFiles(p);
	  			if (Util.count(ff) > 0) {
				    int i0;
				    for (i0 = 0; i0 < ff.length; i0++) {
				      File file = ff[i0];
				      // Each child's mapped path is the parent's plus the separator and the
				      // child's name, so mappedPath keeps following the file tree.
				      if (!compileFileWith(fEnum, mappedPath + separator + file.getName(), file, prof1, v, pl, doProtectMetadata, indexElements)) return false;
				    }
	  				}
				  else {
				    // A directory with no listed children is visited as an entry of its own.
				    if (executor == null) {
				  		compileSingle(fEnum, mappedPath, prof1, p, v, pl, doProtectMetadata, indexElements);
				  		}
				  	else {
				  		executor.submit(new ArchiveWithFileAction(this, fEnum, mappedPath, prof1, p, v, pl, doProtectMetadata, indexElements));
				    }
				  }
	  			}
	  		else {
					String cn = p.getAbsolutePath();
					long l = FileUtils.length(p);
					fireBegin(fEnum, cn, l);
					// A file the construct cannot read is finished at once and counted as one
					// skipped unit of progress.
					if (!fEnum.isReadable(this, p)) { fireFinish(fEnum, cn, l); if (pl != null) pl.onProgress(0, 1, 0); }
					else {
			      // A settle timeout returns false, which ends the directory recursion and
			      // compileList.
			      if (!waitForSettle(fEnum, p)) return false;
						// Each file gets a new ArchiveInfo built from prof1, and name, time, size
						// and checksum are set on the new one.
						prof1 = new ArchiveInfo(prof1);
						prof1.name = p.getAbsolutePath();
						prof1.created = new java.util.Date(p.lastModified());
						prof1.size = FileUtils.length(p);
						prof1.schema =  new FileChecksum(p);
						if (executor == null) {
				  		compileSingle(fEnum, mappedPath, prof1, p, v, pl, doProtectMetadata, indexElements);
				  	}
				  	else {
				  		executor.submit(new ArchiveWithFileAction(this, fEnum, mappedPath, prof1, p, v, pl, doProtectMetadata, indexElements));
					  }
					}
	  			}
	    break;
  	} catch (TransientFailure tf) {
  		retryWait(fEnum, mappedPath, tf, startTime);
  	} catch (TransientIOFailure tiof) {
  		retryWait(fEnum, mappedPath, tiof, startTime);
  		}
  	}
    return true;
  }

  // visits a single file or an empty directory
  private boolean compileSingle(
    FileTask fEnum, String mappedPath, ArchiveInfo prof0, File p,
    FileVisitor v, ImportProgressListener pl, boolean doProtectMetadata, boolean indexElements
  ) throws TransientFailure, XmlDoc.ExInvalidPathSyntax, XmlDocMaker.ExNoRootNode, ExSyntaxError, XPath.ExInvalid, IOException {
  	String cn = p.getAbsolutePath();
  	long len = p.length();
		String relPath = relativePath(mappedPath);
		// A negative size in the info, such as -1, marks an entry to be counted and reported
		// through fireError after a successful visit.
		boolean rollback_missing_len_tasks = (prof0.size < 0);
    FileStreamEntry va = new FileStreamEntry(this, rootFile, p, fEnum, cn, len, doProtectMetadata, pl, indexElements, mappedPath);
    boolean returnValue = v.visit(fEnum, relPath, prof0, va);
    // A declined visit counts as one skipped unit of progress.
    if (!returnValue) {
			fireFinish(fEnum, cn, len);
			if (pl != null) pl.onProgress(0, 1, 0);
			}
    else if (rollback_missing_len_tasks || (fEnum.hasMarker())) {
    	countProcessed();
    	fireError(fEnum, cn, len);
    	}
		// Reached on every path, so a declined visit reports both the skipped unit and this one.
		if (pl != null) pl.onProgress(1, 0, 0);
		return returnValue;
  }

  // visits the given files as one archive
  private boolean compileArchive(
  FileTask fEnum, String mappedPath, List files,	int deep, ArchiveInfo prof0, FileVisitor v,
  ImportProgressListener pl, boolean doProtectMetadata, boolean indexElements
  ) throws FileSystemCompiler.ExTerminated, XmlDoc.ExInvalidPathSyntax, XmlDocMaker.ExNoRootNode, ExSyntaxError, XPath.ExInvalid, IOException {
  	long startTime = Time.currentTimeMillis();
  	while (true) {
	  	try {
		    // Starts at -1, so an empty list gives a creation time of -1.
		    long i1 = -1L;
		    if (prof0 == null) prof0 = new ArchiveInfo();
		    // latest modification time over all files
		    for (int i0 = 0; i0 < files.size(); i0++) {
		  		i1 = latestModified((File) files.get(i0), i1);
		    }
        prof0.version = "application/arc-archive";
		  	prof0.created = new java.util.Date(i1);
		    // The construct's shape is used only when the info has no config of its own.
		    if ((fEnum.shape != null) && (prof0.config == null)) prof0.config = fEnum.shape;
	      if (executor == null) {
	  			compileArchiveEntries(fEnum, mappedPath, prof0, files, deep, v, pl);
	  			}
		  	else executor.submit(new ArchiveWithListAction(this, fEnum, mappedPath, prof0, files, deep, v, pl, doProtectMetadata, indexElements));
		    break;
      } catch (TransientFailure tf) {
		  	retryWait(fEnum, mappedPath, tf, startTime);
		  } catch (TransientIOFailure tiof) {
		  	retryWait(fEnum, mappedPath, tiof, startTime);
		  	}
  	}
  	return true;
  }

	private void compileArchiveEntries(
	FileTask fEnum, String mappedPath, ArchiveInfo prof0, List files, int deep,
	FileVisitor v, ImportProgressListener pl
	) throws TransientFailure, XmlDoc.ExInvalidPathSyntax, XmlDocMaker.ExNoRootNode, ExSyntaxError, XPath.ExInvalid, IOException {
  	// The visitor receives the path relative to rootPath, together with the version set by
  	// compileArchive.
  	mappedPath = relativePath(mappedPath);
    v.visit(fEnum, mappedPath, prof0, new FileListEntry(this, rootFile, files, deep, fEnum, pl, prof0.version));
  }

	/**
	 * Example: a directory modified at 100 holding files modified at 150 and 120 gives 150.
	 * File.lastModified returns 0 for a missing file, so such a file never raises the maximum.
	 */
	private static long latestModified(File p, long i1) {
		long l = p.lastModified();
		if (l > i1) i1 = l;
    if (p.isDirectory()) {
			File[] files = FileUtils.listFiles(p);
			if (files == null) return i1;
			int i0;
			for (i0 = 0; i0 < files.length; i0++) {
				l = latestModified(files[i0], i1);
				if (l > i1) i1 = l;
			}
    }
    return i1;
  }

  /**
  copy a file, or the files below a directory, into the archive
  **/
  private void writeEntry(
  FileTask cnst, ImportProgressListener pl, ArchiveEntryWriter zFile, String relParent, File p, String caPath
  ) throws ArchiveXmlOutput.ExInvalidType, FileSystemCompiler.ExTerminated, IOException {
  	// Missing or unreadable files are skipped and reported through onStart, not turned into an
  	// error, while skipUnreadable is set, which the constructor always does.
  	if (skipUnreadable && (!FileUtils.exists(p) || !p.canRead())) {
  		p.getAbsolutePath();
  		if (listeners != null) {
  			for (int i0 = 0; i0 < listeners.size(); i0++) {
  				LifecycleListener l = (LifecycleListener) listeners.get(i0);
  				l.onStart();
  			}
  		}
  		return;
  	}
  	if (isTerminated()) throw new FileSystemCompiler.ExTerminated();
  	if (p.isDirectory()) {
  		// Archive entry names always use "/", whatever the platform separator; relParent "docs"
  		// and directory "img" give "docs/img".
  		String fnParent = (relParent == null)? p.getName() : relParent + "/" + p.getName();
  		File[] files = FileUtils.listFiles(p);
  		if (Util.count(files) <= 0) {
  			// Empty directories are written only when the construct's skipped flag is set;
  			// otherwise they leave no entry.
  			if (cnst.skipped) {
  				// an empty directory is written as an entry of its own
  				String effectiveName = fnParent + "/";
  				String elName = p.getAbsolutePath(); long len = p.isFile()? FileUtils.length(p) : 0;
  				fireSkip(cnst, elName, len);
  				// An empty directory is written as a zero-length entry whose name ends in "/".
  				zFile.begin("//DIRECTORY//", effectiveName, 0L);
  				zFile.finish();
  				fireError(cnst, elName, len);
  				if (pl != null) pl.onProgress(1, 0, 0);
  			}
  			return;
  		}
  		for (int i0 = 0; i0 < files.length; i0++) {
  			// Children always get a null caPath; only the top-level call passes one through.
  			writeEntry(cnst, pl, zFile, fnParent, files[i0], null);
  		}
  	}
  	else {
  		String effectiveName = (relParent == null)? p.getName() : relParent + "/" + p.getName();
  		String elName = p.getAbsolutePath();
  		long len = p.isFile()? FileUtils.length(p) : 0;
  		fireSkip(cnst, elName, len);
  		// The finally block closes the stream even when the copy fails.
  		RandomAccessFileStream in = new RandomAccessFileStream(p);
  		try {
  			// Bytes read from the file are reported through a FileSizeReporter for this compiler
  			// and pl.
  			zFile.copyFrom(caPath, effectiveName, new ProgressInputStream(new FileSizeReporter(this, pl), in, false));
  		} finally {
  			in.close();
  		}
  		fireError(cnst, elName, len);
  		if (pl != null) pl.onProgress(1, 0, 0);
  	}
  }

	public final boolean compileTree(FileTask fEnum, File p) throws FileSystemCompiler.ExTerminated, InterruptedException {
		// Depth first, every file and descendant has to settle; the first timeout returns false,
		// and a directory that cannot be listed is treated as a leaf.
		if (!waitForSettle(fEnum, p)) return false;
		if (p.isDirectory()) {
    	File[] files = FileUtils.listFiles(p);
		  if (files != null) {
		    for (int i0 = 0; i0 < files.length; i0++) {
		      if (!compileTree(fEnum, files[i0])) return false;
		    	}
		    }
				}
		return true;
	}

	/** wait until a busy file has settled,
	polling for up to pollTimeout
	@return boolean true except if pollTimeout was exceeded
	**/
	private boolean waitForSettle(FileTask fEnum, File p) throws FileSystemCompiler.ExTerminated, InterruptedException {
		// Either setting at zero turns the wait off.
		if ((pollTimeout == 0) || (pollInterval == 0)) return true;
		long now = Time.currentTimeMillis();
		// Example: with pollInterval 30000 and a file modified 5 s ago, the age is 5000, so
		// polling starts.
		long spat = now - p.lastModified();
		if (spat >= pollInterval) return true;
		// modification time in the future: wait until it stops changing
		if (p.lastModified() > now + pollInterval) {
			long prevModTime = p.lastModified();
			for (long poll = 0; poll < pollTimeout; poll+= pollInterval) {
			  for (long i2 = 0; i2 < pollInterval; i2+= 1000) {
					fireEnd(fEnum, p.getAbsolutePath(), FileUtils.length(p));
					Thread.sleep(1000);
					if (isTerminated()) throw new FileSystemCompiler.ExTerminated();
			  	}
				long nextModTime = p.lastModified();
				if (nextModTime == prevModTime) return true;
				prevModTime = nextModTime;
				}
			return false;
			}
		else
		for (long i0 = 0; i0 < pollTimeout; i0+= 1000) {
		  fireEnd(fEnum, p.getAbsolutePath(), FileUtils.length(p));
			Thread.sleep(1000);
			if (isTerminated()) throw new FileSystemCompiler.ExTerminated();
		  now = Time.currentTimeMillis();
			spat = now - p.lastModified();
			if (spat >= pollInterval) return true;
			}
		return false;
	}

	public final void setPollInterval(long l) { pollInterval = l; }

	/**
	pass call to thread pool
	**/
	public final void shutdown() {
		// Without a pool there is nothing to drain; with one, the workers are stopped even when
		// the wait throws.
		if (executor == null) return;
		try {
			executor.awaitTermination();
		} finally {
			executor.stopWorkers();
		}
	}

	// static entry points to private members

	public static boolean runSingle(
	  FileSystemCompiler compiler, FileTask fEnum, String mappedPath, ArchiveInfo prof0, File p,
	  FileVisitor v, ImportProgressListener pl, boolean doProtectMetadata, boolean indexElements
	) throws TransientFailure, XmlDoc.ExInvalidPathSyntax, XmlDocMaker.ExNoRootNode, ExSyntaxError, XPath.ExInvalid, IOException {
		// Runs compileSingle on the thread that calls this method.
		return compiler.compileSingle(fEnum, mappedPath, prof0, p, v, pl, doProtectMetadata, indexElements);
	}

	public static void runArchiveEntries(
	  FileSystemCompiler compiler, FileTask fEnum, String mappedPath, ArchiveInfo prof0, List files, int deep,
	  FileVisitor v, ImportProgressListener pl, boolean doProtectMetadata, boolean indexElements
	) throws TransientFailure, XmlDoc.ExInvalidPathSyntax, XmlDocMaker.ExNoRootNode, ExSyntaxError, XPath.ExInvalid, IOException {
		compiler.compileArchiveEntries(fEnum, mappedPath, prof0, files, deep, v, pl);
	}

	public static void notifyProgress(FileSystemCompiler compiler, long l) {
		if (compiler.listeners != null) {
			for (int i0 = 0; i0 < compiler.listeners.size(); i0++) {
				compiler.listeners.get(i0);
			}
		}
	}

	public static void notifySkip(FileSystemCompiler compiler, FileTask e, String fn, long l) {
		compiler.fireSkip(e, fn, l);
	}

	public static ProgressOutputStream progressOutput(FileSystemCompiler compiler, OutputStream out, ImportProgressListener pl) {
		return new ProgressOutputStream(new ArchiveSizeReporter(compiler, pl), out, -1L, false);
	}

	public static void incrementProcessed(FileSystemCompiler compiler) {
		compiler.countProcessed();
	}

	public static void notifyError(FileSystemCompiler compiler, FileTask e, String fn, long l) {
		compiler.fireError(e, fn, l);
	}

	public static void notifyEnd(FileSystemCompiler compiler, FileTask e, String fn, long l) {
		compiler.fireEnd(e, fn, l);
	}

	public static void notifyBegin(FileSystemCompiler compiler, FileTask e, String fn, long l) {
		compiler.fireBegin(e, fn, l);
	}

	/**
	@return String parent path relative to the root path, or null
	if there is none below the root path
	**/
	public static String parentRelativePath(FileSystemCompiler compiler, String mp) {
		// Without a rootPath, mp is returned whole rather than its parent.
		if (compiler.rootPath == null) return mp;
		// Paths no longer than the root path have no parent below it; the split here is on
		// File.separator, which rootPath is built with too.
		if (mp.length() <= compiler.rootPath.length()) return null;
		// Example: with rootPath "/data", "/data/in/a.txt" gives "in" and "/data/a.txt" gives
		// null.
		int i0 = mp.lastIndexOf(separator);
		if (i0 == -1) return null;
		String parent = mp.substring(0, i0);
		if (parent.equals(compiler.rootPath)) return null;
		return parent.substring(compiler.rootPath.length() + 1);
	}

	public static void copyEntry(
	  FileSystemCompiler compiler, FileTask cnst, ImportProgressListener pl, ArchiveEntryWriter zFile, String relParent, File p, String caPath
	) throws ArchiveXmlOutput.ExInvalidType, FileSystemCompiler.ExTerminated, IOException {
		compiler.writeEntry(cnst, pl, zFile, relParent, p, caPath);
	}

	// rethrows a throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		// At call sites T is inferred as RuntimeException, so checked throwables pass without
		// being declared; the return type lets callers write throw sneakyThrow(t) so the compiler
		// sees that path end.
		throw (T) t;
	}

	/**
	 * Extends Throwable rather than Exception, so catch (Exception) blocks do not catch it;
	 * compileEntry's catch of Throwable does and rethrows it.
	 */
	public static class ExTerminated extends Throwable { }
}
