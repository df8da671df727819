/*
 * Overrides FileTask's compile as final for directory tasks: it takes the cursor's next file and,
 * when recursive, builds its metadata and compiles it as one entry; otherwise it wraps that
 * directory in a name-sorted listing and hands it to the compiler as a new source.
 */
package archive;

import arc.file.matching.ConstructMetadata.ConstructMetadataException;
import arc.file.matching.FileSystemCompiler;
import arc.xml.XmlDoc;
import arc.xml.XmlDocMaker;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.io.File;
import java.io.IOException;

public abstract class DirectoryTask extends FileTask {
    
    public DirectoryTask (String name) {
        super(name);
    } // DirectoryTask()

    @Override
    public final boolean compile (FileSystemCompiler compiler,
                                  FileCursor         current,
                                  FileVisitor        visitor,
                                  boolean            complete,
                                  boolean            outputTree) 
    throws ConstructMetadataException, FileSystemCompiler.ExTerminated, XmlDoc.ExInvalidPathSyntax,
           XmlDocMaker.ExNoRootNode, ExSyntaxError, XPath.ExInvalid, IOException, InterruptedException {
        File next = current.next();
        if (isRecursive()) {
            ArchiveInfo info = new ArchiveInfo();
            applyMetadata(this, next, info);
            compiler.compileEntry(this, next.getAbsolutePath(), next, visitor, info, complete, outputTree);
            return true;
        }
        // Non-directories are not compiled here; false tells the caller nothing was handled.
        if (!next.isDirectory()) return false;
        FileListing listing = new FileListing(next);
        // The compiler's false result is passed through unchanged.
        if (!compiler.compileSource(listing, visitor, complete, outputTree)) return false;
        return true;
    } // compile()

} // DirectoryTask
