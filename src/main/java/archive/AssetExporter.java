package archive;

import arc.file.matching.ConstructMetadata$ConstructMetadataException;
import arc.file.matching.FileSystemCompiler$ExTerminated;
import arc.xml.XmlDoc$ExInvalidPathSyntax;
import arc.xml.XmlDocMaker$ExNoRootNode;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath$ExInvalid;

import java.io.IOException;

public interface AssetExporter {

    /**
     * Receives a task to run; the throws clause matches PerfTask.invoke so task exceptions can
     * pass through unwrapped.
     */
    Object execute(PerfTask task) throws ConstructMetadata$ConstructMetadataException, FileSystemCompiler$ExTerminated, XmlDoc$ExInvalidPathSyntax, XmlDocMaker$ExNoRootNode, ExSyntaxError, XPath$ExInvalid, IOException, InterruptedException;
}
