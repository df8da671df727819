/*
 * Wraps another FileTask, inverting its process result while passing compile calls through with
 * the same arguments and result.
 */
package archive;

import arc.file.matching.ConstructMetadata;
import arc.file.matching.FileSystemCompiler;
import arc.xml.XmlDoc;
import arc.xml.XmlDocMaker;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.io.IOException;

public final class NegatedMatcher extends FileTask {

  private FileTask inner;

  public NegatedMatcher(FileTask inner) {
    // Passes null to the FileTask constructor; this wrapper keeps its own reference to the inner
    // task.
    super(null);
    this.inner = inner;
  }

  @Override
  public final boolean process(FileSystemCompiler scanner, FileCursor cursor) throws IOException {
    // If the inner task returns true this returns false, and vice versa; exceptions from the inner
    // task propagate.
    return !inner.process(scanner, cursor);
  }

  @Override
  public final boolean compile(FileSystemCompiler scanner, FileCursor cursor, FileVisitor sink, boolean terminate, boolean mustFollow) throws ConstructMetadata.ConstructMetadataException, FileSystemCompiler.ExTerminated, XmlDoc.ExInvalidPathSyntax, XmlDocMaker.ExNoRootNode, ExSyntaxError, XPath.ExInvalid, IOException, InterruptedException {

    return inner.compile(scanner, cursor, sink, terminate, mustFollow);

  }

}
