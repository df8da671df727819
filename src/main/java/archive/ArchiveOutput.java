package archive;

import arc.archive.ArchiveXmlOutput;
import arc.file.matching.FileSystemCompiler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * An interface for the archive output.
 */

public interface ArchiveOutput {
    
    File getFile();
    
    /**
     * Returns the entries.
     * 
     * @return The entries.
     */
    List getEntries();
    
    /**
     * Streams the archive. Termination and interruption pass through to the caller.
     */
    boolean writeTo (OutputStream stream)
    throws ArchiveXmlOutput.ExInvalidType, FileSystemCompiler.ExTerminated,
           IOException, InterruptedException;

} // ArchiveOutput
