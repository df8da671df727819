package archive;

import arc.file.matching.ConstructMetadata;
import arc.file.matching.ConstructMetadata.ConstructMetadataException;
import arc.file.matching.ConsumerService;
import arc.file.matching.FileSystemCompiler;
import arc.xml.XmlDoc;
import arc.xml.XmlDocMaker;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/**
 * A task for the file system compiler that can recursively process a file or
 * directory.
 */

public abstract class FileTask {
    
    /**
     * Initializes this task.
     * 
     * @param name		The name of this task.
     */
    public FileTask (String name) {
        // Every field besides the name gets an explicit default here: enabled, not recursive, no
        // depth limit, and no metadata, output directory or marker.
        this.name = name;
        label = null;
        description = null;
        enabled = true;
        recursive = false;
        depth = -1;
        children = null;
        metadata = null;
        consumer = null;
        shape = null;
        outputDir = null;
        marker = null;
        skipped = false;
    } // FileTask()

    /**
     * Returns a flag indicating whether this task specifies recursive processing.
     * 
     * @return			True if this task performs recursive processing.
     */
    public final boolean isRecursive () {
        // The flag is a boxed Boolean, so null has to be checked before unboxing or the unboxing
        // would throw; null counts as not recursive.
        if (recursive == null) return false;
        return recursive;
    } // isRecursive()
    
    /**
     * Moves the specified files into the task output directory, keeping their
     * paths relative to the source directory where possible.
     * 
     * <pre>
     * source          The directory whose path is stripped from each file's path.
     * files           The list of files to move.
     * </pre>
     * 
     * @throws IOException	A file could not be moved.
     */
    public final void copyInto (File source, List files) throws IOException {
        if (files == null) return;
        
        // Each file keeps its path relative to this prefix. With source /a and file /a/b/c.txt,
        // the destination is the output path plus /b/c.txt.
        String base = source.getAbsolutePath();
        for (Iterator i = files.iterator(); i.hasNext();) {
            File file = (File)i.next();
            String fullPath = file.getAbsolutePath();
            // The output path is joined by plain string concatenation with no separator added, so
            // the path should end where the relative part can follow it directly.
            String newName = outputDir.path;
            if (fullPath.startsWith(base)) {
                newName += fullPath.substring(base.length());
            } else {
                // A file outside the source directory loses its directory structure and lands
                // directly under the output path, so two such files with the same name map to the
                // same destination.
                newName += file.getName();
            }
            File destFile = new File(newName);
            // The parent directories are created before the move so that nested relative paths
            // have somewhere to go.
            FileUtils.mkdirsParent(destFile);
            FileUtils.move(file, destFile);
        }
    } // copyInto()
    
    /**
     * Returns a flag indicating whether this task has a marker attached to it.
     * 
     * @return			 True if this task has a marker attached to it.
     */
    public final boolean hasMarker () {
        return (marker != null);
    } // hasMarker()

    /**
     * Returns a flag indicating whether this task implements a specified maximum
     * allowed hierarchy traversal level.
     * 
     * @return			True if this task limits the hierarchy traversal depth.
     */
    public boolean hasDepth () {
        // Any negative depth, not only the default -1, means there is no limit.
        if (depth < 0) return false;
        return true;
    } // hasDepth()

    /**
     * Returns an integer field indicating the maximum depth to traverse directory
     * hierarchies while searching for files to process.
     * 
     * @return			Integer file hierarchy traversal depth limit, or 0 if none is set.
     */
    public final int getDepth () {
        // Zero is returned both for "no limit" and for a real limit of zero, so callers must check
        // hasDepth to tell them apart.
        if (depth < 0) return 0;
        return depth;
    } // getDepth()

    /**
     * Returns true if the specified file can be read.
     * 
     * @param compiler	The file system compiler generating the archive.
     * @param file		The file being processed.
     */
    public final boolean isReadable (FileSystemCompiler compiler, File file) {
        if (!file.canRead()) return false;
        return true;
    } // isReadable()

    /**
     * Compiles a specified file into the archive being generated.
     * 
     * @param compiler		The parent compiler in control of this task.
     * @param current		The file cursor.
     * @return				True if a file was compiled.
     * @throws IOException	An error occurred reading the file.
     */
    public abstract boolean process (FileSystemCompiler compiler, FileCursor current) throws IOException;

    /**
     * Applies the metadata rules of a task to a file and stores the results in
     * the given archive info.
     */
    public static void applyMetadata (FileTask task, File file, ArchiveInfo info)
    throws ConstructMetadataException {
        // A task without metadata rules, or with its rules disabled, leaves the archive info
        // untouched.
        if (task.metadata == null) return;
        try {
            if (!task.metadata.enabled) return;
            List<XmlElement> metaElements = null;
            if (!Util.isEmpty(task.metadata.items)) {
                // Rules are matched relative to the file itself when it is a directory, and
                // otherwise relative to its parent directory.
                File rdir = file.isDirectory() ? file : file.getParentFile();
                for (MatchRule item : (List<MatchRule>) task.metadata.items) {
                    if (item == null) continue;
                    List results = item.listMatches(file, rdir);
                    if (results != null) {
                        for (Iterator it = results.iterator(); it.hasNext();) {
                            XmlElement element = (XmlElement)it.next();
                            metaElements = Util.append(metaElements, element);
                        }
                    }
                }
                if (metaElements != null) {
                    List removeElements = null;
                    List addElements = null;
                    // History rules are applied only to elements produced by the match rules.
                    // Removals and additions are collected first and applied after the loop, so
                    // the list is never changed while it is being iterated.
                    if ( (task.metadata.history != null) &&
                         (task.metadata.history.size() > 0) ) {
                        for (Iterator it = metaElements.iterator(); it.hasNext();) {
                            XmlElement element = (XmlElement)it.next();
                            XmlElement root = null;
                            // A raw-xml element already acts as a wrapper. Any other element is
                            // wrapped in a new root, so that child 0 is the element the rule acts
                            // on.
                            if (element.localName.equals("raw-xml")) {
                                root = element;
                            } else {
                                root = new XmlElement("root");
                                root.appendChild(element);
                            }
                            for (XmlRule rule : (List<XmlRule>) task.metadata.history) {
                                if (rule.hasAnyPath(root)) {
                                    rule.transform(root.getChild(0), file);
                                    if (rule.getResults() != null) {
                                        for (XmlElement result : (List<XmlElement>) rule.getResults()) {
                                            addElements = Util.append(addElements, result);
                                        }
                                    }
                                    if (rule.shouldRemove()) {
                                        removeElements = Util.append(removeElements, element);
                                    }
                                }
                            }
                        }
                    }
                    if (!Util.isEmpty(removeElements)) {
                        metaElements.removeAll(removeElements);
                    }
                    if (!Util.isEmpty(addElements)) {
                        metaElements.addAll(addElements);
                    }
                }
            }
            if (metaElements != null) {
                List metadata = null;
                for (Iterator it = metaElements.iterator(); it.hasNext();) {
                    XmlElement element = (XmlElement)it.next();
                    // These names are compared by content, so an equal name held in a separate
                    // String instance is still handled by its special case.
                    if ("geoshape".equals(element.localName)) {
                        info.digest = element;
                        continue;
                    } else if ("name".equals(element.localName)) {
                        // An empty or missing name is not used as the comment; it is kept as
                        // ordinary metadata instead.
                        if ( (element.value != null) && (element.getValueAs(null).length() > 0)) {
                            info.comment = element.getValueAs(null);
                            continue;
                        }
                    } else if ("asset".equals(element.localName)) {
                        ConstructMetadata.extractAcquisitionDates(element, info);
                        continue;
                    }
                    metadata = Util.append(metadata, element);
                }
                // Existing entries are replaced only when at least one element is left over after
                // the special cases are handled.
                if (metadata != null) info.entries = metadata;
            }
        } catch (Throwable t) {
            // Every failure, including runtime errors, is reported as a metadata exception tied to
            // the file.
            throw new ConstructMetadataException(file, t);
        }
    } // applyMetadata()

    /**
     * Consumes the next file from the cursor. A recursive task compiles that file as a single
     * entry with its metadata applied; otherwise it only reports one unit of progress. Both paths
     * return true.
     */
    public boolean compile (FileSystemCompiler compiler,
                            FileCursor         current,
                            FileVisitor        visitor,
                            boolean            complete,
                            boolean            outputTree)
    throws ConstructMetadataException, FileSystemCompiler.ExTerminated, XmlDoc.ExInvalidPathSyntax,
           XmlDocMaker.ExNoRootNode, ExSyntaxError, XPath.ExInvalid, IOException, InterruptedException {
        File next = current.next();
        boolean entryHandled = false;
        /*
         * If a recursive add to the archive is desired...
         */
        if (isRecursive()) {
            ArchiveInfo info = new ArchiveInfo();
            applyMetadata(this, next, info);
            compiler.compileEntry(this, next.getAbsolutePath(), next, visitor, info, complete, outputTree);
            entryHandled = true;
        } else
        /*
         * Otherwise only report progress, to the listener a live run has (a test run has none).
         */
        {
            entryHandled = true;
            if (compiler.getListener() != null) compiler.getListener().onProgress(0L, 1L, 0L);
        }

        return entryHandled;        
    } // compile()

    
    /** The name of this task. **/
    public String name;
    
    /** A label for this task. **/
    public String label;
    
    /** A description of this task. **/
    public String description;
    
    /** Whether this task is enabled. **/
    public boolean enabled;
    
    /** A flag indicating whether entries are processed recursively; null counts as false. **/
    public Boolean recursive;
    
    /** Maximum directory traversal depth allowed; negative if there is no limit. **/
    public int depth;
    
    /** The metadata rules applied to processed files. **/
    public ConstructMetadata metadata;
    
    public ConsumerService consumer;
    
    /** The output directory that files are moved into by copyInto. **/
    public OutputRoot outputDir;
    
    public ArchiveXmlWriter shape;

    public Marker marker;

    public boolean skipped;

    private List children;
    
} // FileTask
