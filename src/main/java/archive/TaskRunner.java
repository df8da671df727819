/*
 * Runs a PerfTask against the server connection given at construction, letting any of the task's
 * checked exceptions pass straight to the caller.
 */
package archive;

import arc.file.matching.ConstructMetadata;
import arc.file.matching.FileSystemCompiler;
import arc.xml.XmlDoc;
import arc.xml.XmlDocMaker;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.io.IOException;

public final class TaskRunner implements AssetExporter {

    private final ServerConnection aConn;

    public TaskRunner(final ServerConnection aConn) {
        this.aConn = aConn;
    }

    @Override
    public final Object execute(final PerfTask task)
            throws ConstructMetadata.ConstructMetadataException, FileSystemCompiler.ExTerminated, XmlDoc.ExInvalidPathSyntax, XmlDocMaker.ExNoRootNode, ExSyntaxError,
            XPath.ExInvalid, IOException, InterruptedException {

        // The same connection goes to every task this runner executes; it is neither copied nor
        // closed here.
        return task.invoke(this.aConn);
    }
}
