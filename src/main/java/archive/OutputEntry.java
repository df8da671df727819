/*
 * Base for entries that carry their own name and size rather than taking them from a data source;
 * subclasses supply writeTo to stream the content to an output stream.
 */
package archive;

import arc.archive.ArchiveXmlOutput;
import arc.file.matching.FileSystemCompiler;

import java.io.IOException;
import java.io.OutputStream;

public abstract class
OutputEntry extends ArchiveItem {
    public
    OutputEntry(String path, String filename, String content_id, long length, String comment)
            			throws IOException {
         // No source is passed, so the base length is 0 and content_id fills the fileName slot;
         // getFileName and getSize are overridden to return the stored name and size instead.
         super(path, null, content_id);
         
         this.name=filename;
         this.size=length;
         // Set after super, which had reset comment to null.
         this.comment=comment;
    }

    @Override
    public final long
    getSize() {
        return this.size;
    }

    @Override
    public final String
    getFileName() {
        return this.name;
    }

    public abstract void writeTo(OutputStream ds, StatusCheck monitor)
            			throws ArchiveXmlOutput.ExInvalidType,
            			       FileSystemCompiler.ExTerminated,
            			       IOException,
            			       InterruptedException;

      /* ========================= CLASS VARIABLES */

    /**
     * The `size' and 'name' fields are the one that are instrisic to an
     * OutputEntry object.
     */
    private String		name;
    private long		size;
}
