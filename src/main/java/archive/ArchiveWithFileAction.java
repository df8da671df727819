/*
 * Holds every argument of a single-file archive run so that the run can be started later through
 * the ThrowingAction interface. The constructor only stores references. run passes them, in the
 * same order, to FileSystemCompiler.runSingle.
 */
package archive;

import arc.exception.TransientFailure;
import arc.file.matching.FileSystemCompiler;
import arc.xml.XmlDoc;
import arc.xml.XmlDocMaker;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.io.File;
import java.io.IOException;

final public class ArchiveWithFileAction implements ThrowingAction
{

  private FileSystemCompiler compiler;

  private FileTask construct;

  private String name;

  private File file;

  private FileVisitor extractOptions;

  private ImportProgressListener listener;

  private ArchiveInfo compileOptions;

  private boolean verbose;

  private boolean failFast;

  public ArchiveWithFileAction(final FileSystemCompiler compiler,
    final FileTask construct, final String name,
    final ArchiveInfo compileOptions,final File file,
    final FileVisitor extractOptions,final ImportProgressListener listener,
    final boolean verbose,final boolean failFast)
  {
    super();
    this.compiler = compiler;
    this.construct = construct;
    this.name = name;
    this.file = file;
    this.extractOptions = extractOptions;
    this.listener = listener;
    this.compileOptions = compileOptions;
    this.verbose = verbose;
    this.failFast = failFast;
  }

  @Override
  final public void run() throws TransientFailure, XmlDoc.ExInvalidPathSyntax,
    XmlDocMaker.ExNoRootNode,ExSyntaxError,XPath.ExInvalid,IOException
  {
    // Each call to run starts the run again with the same stored arguments, and any exception from
    // runSingle reaches the caller unchanged.
    FileSystemCompiler.runSingle(this.compiler,this.construct,this.name,
      this.compileOptions,this.file,this.extractOptions,this.listener,
      this.verbose,this.failFast);
  }

}  // end of class.
