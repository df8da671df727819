package archive;

import arc.exception.TransientFailure;
import arc.xml.XmlDoc;
import arc.xml.XmlDocMaker;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.io.IOException;

/**
 * An interface for visiting entries as an archive is built.
 */

public interface FileVisitor {

    /**
     * Called for each entry as it is added to the archive, with the task that produced it and the
     * path of its parent.
     */
    boolean visit (FileTask task, String parent, ArchiveInfo info, ArchiveOutput output)
    throws TransientFailure, XmlDoc.ExInvalidPathSyntax, XmlDocMaker.ExNoRootNode,
           ExSyntaxError, XPath.ExInvalid, IOException;
    
} // FileVisitor
