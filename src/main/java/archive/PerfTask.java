package archive;

import arc.file.matching.ConstructMetadata$ConstructMetadataException;
import arc.file.matching.FileSystemCompiler$ExTerminated;
import arc.xml.XmlDoc$ExInvalidPathSyntax;
import arc.xml.XmlDocMaker$ExNoRootNode;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath$ExInvalid;

import java.io.IOException;

public interface PerfTask {

    /**
     * Runs one measurement on client and returns its result; every declared exception passes
     * through to the caller.
     */
    Object invoke(ServerConnection client) throws ConstructMetadata$ConstructMetadataException, FileSystemCompiler$ExTerminated, XmlDoc$ExInvalidPathSyntax, XmlDocMaker$ExNoRootNode, ExSyntaxError, XPath$ExInvalid, IOException, InterruptedException;
}
