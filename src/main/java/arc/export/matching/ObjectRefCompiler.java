package arc.export.matching;

import archive.Time;
import archive.Util;
import archive.NamedPattern;
import archive.ListEntry;
import archive.SingleNodeSet;
import archive.ProgressListener;
import archive.SearchCriteria;
import archive.Step;
import archive.StepVisitor;
import archive.EntryList;
import archive.StepOptions;
import archive.KeyVersion;
import archive.FileProcessor;
import archive.CompilerSink;
import archive.CancelSink;
import archive.FileExtractor;
import archive.AssetExtractor;
import archive.ExtractionTask;
import archive.ExportRun;
import archive.AssetSelection;
import archive.ExportProfile;
import archive.RuleSet;
import archive.Entry;
import archive.Expression;
import archive.FunctionRegistry;
import archive.EvaluationContext;
import archive.MetadataExtractor;
import arc.dtype.HierarchicalId;
import arc.dtype.XmlDocType;
import arc.exception.TransientFailure;
import arc.exception.TransientIOFailure;
import arc.function.ExSyntaxError;
import arc.function.FunctionErrorException;
import arc.function.MissingElementContextException;
import arc.function.NamedFunction;
import arc.function.parser.FunctionCompiler;
import arc.file.matching.FileSystemCompiler;
import archive.PathUtil;
import archive.WorkerPool;
import archive.MetaInputStream;
import archive.ProgressInputStream;
import archive.ProgressOutputStream;
import archive.FileUtils;
import archive.XmlElement;
import arc.utils.Task;
import arc.xml.XmlDoc;
import arc.xml.xpath.XPath;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Matches the entries of a selection against a stack of export profiles and
 * dispatches the selected steps to a visitor, directly or on a worker pool.
 */
public final class ObjectRefCompiler {
    // --------------------------------------------------------------------
    // Members
    private Entry context;
    private long iterationCount;
    private long finishCount;
    private Stack profileStack = new Stack();
    private ExportProfile currentProfile = null;
    private boolean aborted;
    private List listeners;
    private long retryWindow;
    private int threadCount = 1;
    private WorkerPool executor;

    /** Progress monitor. */
    private ProgressListener monitor;

    /** Tracks the nesting depth of progress monitoring. */
    private static ThreadLocal nestingDepth = new ThreadLocal();

    /**
     * Names are never removed, so a path is visited at most once for the lifetime of this
     * compiler.
     */
    private List seenNames;



    public ObjectRefCompiler(Entry base, ExportProfile root, int maxThreads) {
        pushProfile(root.copy());
        context = base;
        iterationCount = 0;
        finishCount = 0;
        aborted = false;
        listeners = null;
        // 86,400,000 ms, which is one day.
        retryWindow = 1000*60*60*24; // Retry window before raising a fatal error. (1 day)
        this.threadCount = maxThreads;
        // A pool is created only for more than one thread; with 1 or less every step runs inline.
        if (threadCount > 1) {
            executor = new WorkerPool("FCP", threadCount, new FileProcessor(null));
        }
        seenNames = new ArrayList();
    }



        /**
         * Returns true when the name was already recorded, otherwise records it; synchronized
         * because pool workers can call it at the same time.
         */
        private synchronized boolean markSeen(String name) {
            if (seenNames.contains(name)) {
                return true;
            }

            seenNames.add(name);
            return false;
        }

    public final void setMonitor(ProgressListener listener) {
        monitor = listener;
    } //setMonitor

    public final void addListener(ExportRun listener) {
        if (listeners == null) {
            listeners = new Vector();
        }
        listeners.add(listener);
    }//addListener



        private synchronized void fireStart(Step step, Entry context, long size) {
            if (listeners == null) {
                return;
            }

            for (int i=0; i<listeners.size(); i++) {
                ExportRun listener;
                (listener = (ExportRun)listeners.get(i)).recordStep();
            }
        }

        private synchronized void fireEnd(Step step, Entry context, long size) {
            if (listeners == null) {
                return;
            }

            for (int i=0; i<listeners.size(); i++) {
                listeners.get(i);
            }
        }

        private synchronized void incrementFinishCount() {
            finishCount = finishCount + 1;
        }

        private synchronized void fireProgress(Step step, Entry context, long size) {
            if (listeners == null) {
                return;
            }

            for (int i=0; i<listeners.size(); i++) {
                listeners.get(i);
            }
        }

    public final long getFinishCount() {
        return finishCount;
    }//getFinishCount

    public final synchronized boolean isTerminated() {
        return false;
    } //isTerminated

    /*
    * Inserts a profile onto the current stack and switches all calls to are executed against that
    * profile.
    */
    public final void activateProfile(String id) {
        ExportProfile prof;
        // The search starts at the top of the stack and moves down towards the root profile.
        if ((prof = findProfile(id, (profileStack.size()-1))) == null) {
            throw sneakyThrow(new Exception("Profile not found: " + id));
        } // endif

        // The profile stays active until it is popped; an unknown id throws and leaves the stack
        // as it was.
        pushProfile(prof);
    }//activateProfile

    /*
    * Looks for a profile across the profile stack.
    */
    private ExportProfile findProfile(String id, int level) {
        // Recursion depth equals the stack size; level must be between 0 and size-1.
        ExportProfile prof = (ExportProfile)profileStack.get(level);
        if ((prof = prof.findProfile(id)) != null) {
            return prof;
        } // end if

        if (level == 0) { // There is no shallower level to search at.
            return null;
        } // endif

        return findProfile(id, level - 1);
    }//findProfile

    /*
    * Pushes the supplied profile onto the stack
    */
    private void pushProfile(ExportProfile prof) {
        profileStack.push(prof);
        currentProfile = prof;
    }//pushProfile

    /*
    * Look up for a construct with the supplied id
    * Provides the ability to support refactoring/referencing.
    */
    public final Step findConstruct(String id) {
        Step found;
        // Inner profiles win, so a step in a pushed profile hides a step with the same id in the
        // root.
        if ((found = findConstructIn(id, (profileStack.size()-1))) == null) {
            throw sneakyThrow(new Exception("Construct not found: " + id));
        } // end if

        return found;
    } //findConstruct

    /*
    * Looks for a construct across the profile stack.
    */
    private Step findConstructIn(String id, int level) {
        ExportProfile prof = (ExportProfile)profileStack.get(level);
        Step found;
        if ((found = prof.findConstruct(id)) != null) {
            return found;
        } // end if

        if (level == 0) {
            return null;
        } // endif

        return findConstructIn(id, (level - 1));
    }//findConstructIn

    /*
    * Executes against the base entry only.
    */
    public final boolean execute(StepVisitor visitor, boolean abortOnError, boolean abortOnLocalError) {
        return execute(new SingleNodeSet(context), visitor, abortOnError, abortOnLocalError);
    } //execute

    /*
    * Performs a structured search across the supplied selection.
    */
    public final boolean execute(AssetSelection sel, StepVisitor visitor, boolean abortOnError, boolean abortOnLocalError) {
        return executeLoop(sel, visitor, abortOnError, abortOnLocalError, false);
    } //execute

    /*
    * Visits every entry of the selection with the step that the current profile selects
    * for it. When b is set, the top profile is popped after the first entry.
    */
    public final boolean executeLoop(AssetSelection sel, StepVisitor visitor, boolean abortOnError, boolean abortOnLocalError, boolean b) {
        // Progress monitoring requires that closure events 
        // are fired. (via an end() event).
        Integer obj;
        // With no monitor the depth is never touched, and handleError then only rethrows a failure
        // from inside the loop.
        if (monitor != null) {
            // A non-null depth means an outer loop on this thread has already called begin(), so
            // begin() is not called again.
            if ((obj = (Integer)nestingDepth.get()) != null) {
                nestingDepth.set(obj + 1);
            } else {
                nestingDepth.set(1);
                try {
                    monitor.begin();
                } catch (Throwable e) {
                    // Called while the depth is already 1, so a failing begin() also clears the
                    // depth before it is rethrown.
                    handleError(e);
                }
            }
        } // endif

        Step step;
        try {
            while (sel.hasMore()) {
                iterationCount++;
                // Pauses for 1 ms on every entry, so a loop over N entries takes at least about N
                // ms.
                Task.pause(1L);

                /*
                * Find the next construct to execute
                */
                if ((step = currentProfile.match(this, sel)) == null) {
                    // Advance the iterator and tell the listeners that nothing matched.
                    sel.current();
                    if (listeners != null) {
                        for (int i=0; i<listeners.size(); i++) {
                            ExportRun listener;
                            (listener = (ExportRun)listeners.get(i)).recordCall();
                        }
                    } // endif
                } else {
                    /*
                    * Applies the step's visibility options.
                    */
                    boolean b2 = true;
                    StepOptions opts;
                    if ((opts = step.options) != null) {
                        /*
                        * Options carrying the reserved value skip the visibility check.
                        */
                        if (!(Util.isEqual(opts.profile, "arcitecta"))) {
                            if (!(opts.locked)) {
                                // The visitor decides once; the result is cached on the options.
                                boolean b3 = visitor.accept(opts.profile);
                                // The answer is stored on the shared options, so later entries and
                                // later loops that use the same step reuse it without calling
                                // accept() again.
                                opts.visible = b3;
                                opts.locked = true;
                            }// endif 

                            if (!(opts.visible)) {
                                // A hidden step still consumes its entry, so the loop moves on.
                                Entry obj2 = sel.current();
                                fireEnd(step, obj2, obj2.getSize());
                                b2 = false;
                            }// endif 
                        } // endif 
                    } // endif 

                    if (b2) {
                        if (!(step.isEnabled())) {
                            // A disabled step also consumes its entry without calling matchRef.
                            Entry target = sel.current();
                            fireStart(step, target, target.getSize());
                        } else {
                            // matchRef is left to advance the selection; a false result stops the
                            // loop at once, after handleError has lowered the monitor depth.
                            if (!(step.matchRef(this, sel, visitor, abortOnError, abortOnLocalError))) {
                                handleError(null);
                                return false;
                            }
                        } // endif 
                    } // endif 
                } // endif 

                // Pops only once, after the first entry, so the profile pushed by activateProfile
                // applies to that entry alone and the previous profile to the rest.
                if (b) {
                    profileStack.pop();
                    currentProfile = (ExportProfile)profileStack.peek();
                    b = false;
                } // endif 
            } // endwhile 
            // A clean finish also goes through handleError so that the depth is decreased and the
            // monitor is closed.
            handleError(null);
        } catch (Throwable e) {
            handleError(e);
        } // endtry 

        // Returns true once the loop ends normally.
        return !(false);
    } //executeLoop

    private void handleError(Throwable source) {
        if (monitor == null) {
            if (source != null) {
                throw sneakyThrow(source);
            } // end if
            return;
        } // end if

        // The depth counts nested executeLoop calls on this thread; only the outermost call waits
        // for the pool and calls monitor.end().
        Integer depth = (Integer)nestingDepth.get();
        if (depth == null) {
            return;
        } // end if

        // An inner loop only lowers the depth; for example, depth 3 becomes 2 and the monitor
        // stays open.
        if (depth.intValue() > 1) {
            nestingDepth.set(depth.intValue() - 1);
            if (source != null) {
                throw sneakyThrow(source);
            } // end if
            return;
        } // endif

        // Waits for the pool first so that end() is reported only after every submitted task has
        // finished.
        try {
            // Wait for all asynchronous execution to terminate
            if (executor != null) {
                executor.awaitTermination();
            } // endif

            monitor.end();
        } catch (Throwable e) {
            // A failure while closing only surfaces when there is no earlier error.
            if (source == null) {
                throw sneakyThrow(e);
            } // endif
        } finally {
            // Runs even when end() fails, so the next outermost loop on this thread starts again
            // at depth 1 and calls begin().
            nestingDepth.remove();
        } // endtry 

        // The earlier failure is rethrown after the monitor has been closed, so closing errors
        // never hide it.
        if (source != null) {
            throw sneakyThrow(source);
        } // end if
    } //handleError

    /*
    * Dispatches a request to process an asset by generating a task. 
    * 
    * Tasks that have a level of zero or above are assumed to be inline and are not visited.
    */
    public final void dispatch(Step step, Entry assetContext, StepVisitor visitor, SearchCriteria searchContext, boolean abortOnError, boolean abortOnLocalError) throws ObjectRefCompiler.ExTerminated {
        if (isTerminated()) {
            throw new ObjectRefCompiler.ExTerminated();
        } // end if

        boolean inline;
        // A depth of zero or more counts as inline, and such steps are not run here at all.
        if (!((inline = (step.depth < 0 ? false : true)))) {
            attempt(step, assetContext, searchContext, visitor, monitor, abortOnError, abortOnLocalError);
        } // endif 
    } //dispatch

    /*
    * Sleeps for a period of time before a retry. Once the retry window has passed,
    * throws the supplied exception.
    */
    private void retryAfterError(Step task, Entry object, Throwable error, long start) {
        try {
            if (isTerminated()) {
                throw new ObjectRefCompiler.ExTerminated();
            } // end if

            long duration = Time.currentTimeMillis() - start;
            // The window is measured from the first attempt, not from the previous retry, so many
            // short retries together still stop once a full day has passed.
            if (duration > retryWindow) {
                throw error;
            } // end if

            if (listeners != null) {
                for (int i = 0; i<listeners.size(); i++) {
                    listeners.get(i);
                } // endfor 
            } // endif 

            // Waits 10 seconds as ten 1-second sleeps, checking for termination before each one,
            // so a stop request is seen within about one second.
            long period = 10000;
            long amount = 0;
            while (amount < period) {
                if (isTerminated()) {
                    throw new ObjectRefCompiler.ExTerminated();
                } // end if

                Thread.sleep(1000);
                amount = amount + 1000;
            } // endwhile 

            if (listeners != null) {
                for (int i2 = 0; i2<listeners.size(); i2++) {
                    listeners.get(i2);
                } // endfor 
            } // endif 
        } catch (Throwable t) {
            throw sneakyThrow(t);
        } // endtry
    } //retryAfterError

    /*
    * Runs the step for the entry, directly or on the worker pool, and retries
    * transient failures.
    */
    private boolean attempt(Step step, Entry assetContext, SearchCriteria searchContext, StepVisitor visitor, ProgressListener monitor, boolean abortOnError, boolean abortOnLocalError) throws ObjectRefCompiler.ExTerminated {
        long start = Time.currentTimeMillis();

        /*
        * Retry until the step has been handed over or the retry window has passed.
        */
        while (true) {
            try {
                if (isTerminated()) {
                    throw new ObjectRefCompiler.ExTerminated();
                }// end if 

                // The size is read before any work, so a failure to read it happens inside the
                // retry block.
                assetContext.getSize();

                // Initialize source
                SearchCriteria src = new SearchCriteria();
                src.label = searchContext.label;
                src.minimumDate = searchContext.minimumDate;
                src.maximumDate = searchContext.maximumDate;
                src.minimumSize = searchContext.minimumSize;
                src.maximumSize = searchContext.maximumSize;
                src.flags = searchContext.flags;
                src.recursive = searchContext.recursive;
                src.descending = searchContext.descending;
                src.includeHidden = searchContext.includeHidden;

                // Initialize clone
                SearchCriteria clone = src;
                // The search criteria carry the entry's size as their minimum size.
                clone.minimumSize = assetContext.getSize();
                // With one thread the step runs on the calling thread; otherwise it is queued and
                // this method returns before the step has run.
                if (executor == null) {// non-parallel processing
                    invoke(step, clone, assetContext, visitor, monitor, abortOnError, abortOnLocalError);
                } else {
                    executor.submit(new ExtractionTask(this, step, clone, assetContext, visitor, monitor, abortOnError, abortOnLocalError));
                }// end if 

                return true;
            } catch (Throwable failure) {
                // Only transient failures are retried; anything else propagates.
                if (!(failure instanceof TransientFailure) && !(failure instanceof TransientIOFailure)) {
                    throw sneakyThrow(failure);
                } // endif

                // Returns normally only while the retry window is still open, so the loop tries
                // again; after the window it throws the saved failure instead.
                retryAfterError(step, assetContext, failure, start);
            } // endtry
        } // endwhile 
    } //attempt

    /*
    * Invoke a visit call against the supplied visitor
    */
    private boolean invoke(Step step, SearchCriteria searchContext, Entry assetContext, StepVisitor visitor, ProgressListener monitor, boolean abortOnError, boolean abortOnLocalError) {
        long start = assetContext.getSize();
        Entry obj;
        boolean b;
        // The callback receives the base entry of this compiler, not the visited entry.
        if (!((b = visitor.visit(step, assetContext, searchContext, new AssetExtractor(this, (obj = context), assetContext, step, start, monitor, visitor, abortOnError, abortOnLocalError))))) {
            // fireStart is sent only when visit returns false.
            fireStart(step, assetContext, start);
        } // endif 

        if (monitor != null) {
            // Reports one unit of progress for each visit, whatever its result.
            monitor.progress(1L, 0L);
        } // endif 

        return b;
    } //invoke

    private static String buildPath(Entry obj, EntryList fragment) throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError, FunctionErrorException, MissingElementContextException, NamedFunction.InvalidNumberOfArguments, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid, ParseException, ParserConfigurationException, SAXException {
        List parts = fragment.entries;
        StringBuilder path;
        path = new StringBuilder();

        // An empty or null list gives an empty string.
        if (Util.isNotEmpty(parts)) {
            XmlElement xml = obj.kind;
            for (KeyVersion segment : (List<KeyVersion>) parts) {
                String seg = segment.key;
                // Version 1 reads the key from the entry's XML, version 3 evaluates it as an expression.
                if (segment.version == 1) {
                    if (xml != null) {
                        seg = xml.selectTextOr(segment.key, "");
                    } // end if

                } else if (segment.version == 3) {
                    // Evaluate the expression against the entry's XML
                    Expression ast = FunctionCompiler.compile(segment.key, FunctionRegistry.getLookup());
                    // The context is set on the current thread and always cleared, so evaluation
                    // on pool threads does not leak XML into other entries.
                    EvaluationContext.contextHolder.set(new EvaluationContext(xml));
                    try {
                        seg = ast.evaluate().toString();
                    } finally {
                        EvaluationContext.clear();
                    } // endtry 
                } // end if

                // Blank segments are left out, so the result never has empty "//" parts; for
                // segments "a", "" and "b" on Unix the result is "/a/b".
                if (Util.hasText(seg)) {
                    path.append(File.separator + seg);
                } // end if
            } // endfor 
        } // end if

        if (path.length() > 0) {
            return path.toString();
        } // endif 

        return "";
    } //buildPath

    private static String buildName(Entry obj, ListEntry fragment) throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError, FunctionErrorException, MissingElementContextException, NamedFunction.InvalidNumberOfArguments, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid, ParseException, ParserConfigurationException, SAXException {
        List segments = fragment.values;
        StringBuilder path;
        path = new StringBuilder();

        String sep;
        sep = fragment.name;
        boolean b;
        // An empty name joins the values with no separator.
        b = ((sep.length() > 0) ? true : false);
        boolean first;
        first = true;

        if (Util.isNotEmpty(segments)) {
            XmlElement xml = obj.kind;
            for (KeyVersion segment : (List<KeyVersion>) segments) {
                String seg = segment.key;
                // Version 1 reads the key from the entry's XML, version 3 evaluates it as an expression.
                if (segment.version == 1) {
                    // The key "name" reads the entry title instead of the XML.
                    if (Util.isEqual("name", segment.key)) {
                        seg = obj.title;
                    } else if (xml != null) {
                        seg = xml.selectTextOr(segment.key, "");
                    } // end if

                } else if (segment.version == 3) {
                    // Evaluate the expression against the entry's XML
                    Expression ast = FunctionCompiler.compile(segment.key, FunctionRegistry.getLookup());
                    EvaluationContext.contextHolder.set(new EvaluationContext(xml));
                    try {
                        seg = ast.evaluate().toString();
                    } finally {
                        EvaluationContext.clear();
                    } // endtry 
                } // end if

                // Unlike buildPath, empty values are still appended, so with separator "-" and
                // values "a", "" and "b" the result is "a--b".
                if (first) {
                    first = false;
                    path.append(seg);
                } else {
                    path.append((b ? sep : "") + seg);
                } // end if
            } // endfor 
        } // end if

        if (path.length() > 0) {
            return path.toString();
        } // endif 

        return "";
    } //buildName

    public final void shutdown() {
        if (executor == null) {
            return;
        } // end if

        // Waits for queued tasks before stopping the workers, and the workers are stopped even if
        // the wait fails.
        try {
            executor.awaitTermination();
        } finally {
            executor.stopWorkers();
        } // endtry
    } //shutdown

    public static boolean invokeFor(ObjectRefCompiler cm, Step ast, SearchCriteria s1, Entry e, StepVisitor v, ProgressListener l, boolean abortOnError, boolean abortOnLocalError) {
        return cm.invoke(ast, s1, e, v, l, abortOnError, abortOnLocalError);
    } //invokeFor

    public static void fireIterations(ObjectRefCompiler cm, long count) {
        if (cm.listeners == null) {
            return;
        } // end if

        for (int i = 0; i<cm.listeners.size(); i++) {
            cm.listeners.get(i);
        } // endfor 
    } //fireIterations

    public static File uniqueFile(ObjectRefCompiler cm, int mode, File target, String suffix) throws IOException {
        File path = target;
        // A path that does not exist is returned as it is in every mode.
        if (path.exists()) {
            // Mode 0 leaves an existing file alone and returns null; modes other than 0 and 1
            // delete the existing file and return its path.
            if (mode == 0) {
                return null;
            } // end if

            if (mode == 1) {
                /*
                * Tries to find a non clash file-name by looking for names where 
                * an increasing count is added to the basename.
                */
                File start = path;
                String candidateFilename = path.getName();
                if (suffix != null && candidateFilename.endsWith(suffix)) {
                    candidateFilename = candidateFilename.substring(0, candidateFilename.length() - suffix.length());
                } // end if

                String extension = null;
                File parent = start.getParentFile();
                int last;
                String baseName;
                // A name ending with '.' keeps that dot out of the base name and gets no
                // extension; "data." becomes "data_1".
                if ((last = candidateFilename.lastIndexOf('.')) == -1) {
                    baseName = candidateFilename;
                } else {
                    baseName = candidateFilename.substring(0, last);
                    if (last != candidateFilename.length()-1) {
                        extension = candidateFilename.substring(last + 1);
                    } // end if
                } // endif 

                // Counts up from 1, so "report.txt" becomes "report_1.txt", then "report_2.txt",
                // with the suffix added after the extension.
                int i = 1;
                while (i < Integer.MAX_VALUE) {
                    candidateFilename = baseName + "_" + i;
                    if (extension != null) {
                        candidateFilename = candidateFilename + "." + extension;
                    } // end if

                    if (suffix != null) {
                        candidateFilename = candidateFilename + suffix;
                    } // end if

                    if (!((path = new File(parent, candidateFilename)).exists())) {
                        break;
                    } // end if
                    i = i + 1;
                } // endwhile 
            } else {
                FileUtils.deleteRecursively(path);
            } // endif 
        } // end if
        return path;
    } //uniqueFile

    public static ProgressOutputStream createWriter(ObjectRefCompiler cm, OutputStream s, ProgressListener m) {
        return new ProgressOutputStream(new CompilerSink(cm, m), s, -1L, false);
    } //createWriter

    public static void fireFinishFor(ObjectRefCompiler cm, Step ast, Entry e, long s) {
        if (cm.listeners == null) {
            return;
        } // end if

        for (int i = 0; i<cm.listeners.size(); i++) {
            cm.listeners.get(i);
        } // endfor 
    } //fireFinishFor

    public static String resolvePath(ObjectRefCompiler cm, Entry obj, EntryList path) throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError, FunctionErrorException, MissingElementContextException, NamedFunction.InvalidNumberOfArguments, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid, ParseException, ParserConfigurationException, SAXException {
        return buildPath(obj, path);
    } //resolvePath

    public static File resolveSubpath(ObjectRefCompiler cm, File target, String path, int levels) {
        File root = target;
        StringTokenizer segments = new StringTokenizer(path, "/");
        int fullCount;
        fullCount = segments.countTokens();
        int stop;
        // Skips the leading segments so that only the last levels segments are kept; for "a/b/c/d"
        // with levels 2 the result is target/c/d.
        stop = fullCount - levels;
        // When levels is greater than the segment count nothing is skipped and every segment is
        // used.
        while (stop > 0) {
            segments.nextToken();
            stop = stop - 1;
        } // endwhile 

        int i = 0;
        while (i<levels && segments.hasMoreTokens()) {
            root = new File(root, segments.nextToken());
            i = i + 1;
        } // endwhile 

        return root;
    } //resolveSubpath

    public static String resolveName(ObjectRefCompiler cm, Entry obj, ListEntry path) throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError, FunctionErrorException, MissingElementContextException, NamedFunction.InvalidNumberOfArguments, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid, ParseException, ParserConfigurationException, SAXException {
        return buildName(obj, path);
    } //resolveName

    public static ProgressInputStream createReader(ObjectRefCompiler cm, MetaInputStream s) {
        return new ProgressInputStream(new CancelSink(cm), s, false);
    } //createReader

    public static String lastSegment(ObjectRefCompiler cm, String path, Entry e) {
        String source = null;

        int last;
        last = path.lastIndexOf(".");
        // The text after the last '.' is returned, which is empty for a path ending in '.'; with
        // no dot and no revision the result is null.
        if (last >= 0) {
            source = path.substring(last + 1);
        } else if (e.hasRevision()) {
            source = e.getSource().getName();
        } // end if
        return source;
    } //lastSegment

    public static void processPaths(ObjectRefCompiler cm, Step ast, File out, Entry e, StepVisitor v) {
        // Visits each "path" rule of the step's target.
        RuleSet group;
        if ((group = ast.target) == null) {
            return;
        } // endif 

        if (!Util.isNotEmpty(group.rules)) {
            return;
        } // end if

        for (NamedPattern filespec : (List<NamedPattern>) group.rules) {
            // Only rules whose value is "path" are handled; the others are skipped.
            if (!Util.isEqual(filespec.value, "path")) {
                continue;
            } // endif 

            String pathname = e.title;
            String filename;

            if (!(filespec.pattern != null)) {
                filename = filespec.name;  
            } else {
                filename = MetadataExtractor.expandTemplate(pathname, filespec.pattern, filespec.name);
            } // endif 

            // Builds the pathname in a canonical form. / seperated with no ../../ traversals
            StringBuilder buffer = new StringBuilder();
            // The path is normalised before the seen check, so different spellings of the same
            // path count as one.
            String result = PathUtil.normalizePath(buffer.append(e.path).append("/").append(filename).toString(), "/", ".", "..");

            /*
            * If we have already processed as path in this invocation then do
            * not process again.
            */
            if (cm.markSeen(result.toString()) == true) {
                continue;
            } // endif 

            // Parse out filename and path and generate an
            // virtual object ahead of inlining.
            Entry name;
            String nameValue;
            String pathValueView;
            SearchCriteria criteria;
            (name = new Entry()).title = (nameValue = PathUtil.baseName(result, "/"));
            name.key = result.toString();
            name.path = (pathValueView = PathUtil.parentPath(result, "/"));

            // Form a search criteria that will drill down to all
            // offspring of the virtual object.
            criteria = new SearchCriteria();
            criteria.recursive = true;
            boolean b1;
            b1 = filespec.ignoreCase;
            // includeHidden is taken from the rule's ignoreCase flag.
            criteria.includeHidden = b1;
            try {
                // A failing visit is printed and the loop carries on with the next rule.
                v.visit(ast, name, criteria, new FileExtractor(cm, name, ast, out));
            } catch (Exception cause) {
                cause.printStackTrace();
            } // endtry 
        } // endfor 
    } //processPaths

    public static void countIteration(ObjectRefCompiler cm) {
        cm.incrementFinishCount();
    } //countIteration

    public static void fireProgressFor(ObjectRefCompiler cm, Step ast, Entry e, long s) {
        cm.fireProgress(ast, e, s);
    } //fireProgressFor

    /** Thrown when the compiler has been terminated. */
    public static class ExTerminated extends FileSystemCompiler.ExTerminated {
    }

    /*
    * Rethrows any throwable without declaring it.
    */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets checked exceptions pass without being declared; the method never
        // returns normally, so callers write "throw sneakyThrow(e)" only to satisfy the compiler.
        throw (T) thrown;
    } //sneakyThrow
}
