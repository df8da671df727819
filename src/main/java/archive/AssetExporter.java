/*
 * Declares one operation that takes a PerfTask and returns an untyped Object, allowing the same
 * checked exceptions that PerfTask.invoke declares.
 */
package archive;

import arc.file.matching.ConstructMetadata;
import arc.file.matching.FileSystemCompiler;
import arc.xml.XmlDoc;
import arc.xml.XmlDocMaker;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.io.IOException;

public interface AssetExporter {

    Object execute(PerfTask task) throws ConstructMetadata.ConstructMetadataException, FileSystemCompiler.ExTerminated, XmlDoc.ExInvalidPathSyntax, XmlDocMaker.ExNoRootNode, ExSyntaxError, XPath.ExInvalid, IOException, InterruptedException;
}
