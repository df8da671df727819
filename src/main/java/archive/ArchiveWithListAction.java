/*
 * Holds every argument of an archive run over a list of files, including a maximum depth, so that
 * the run can be started later through ThrowingAction. run forwards the stored values, in
 * constructor order, to FileSystemCompiler.runArchiveEntries.
 */
package archive;

import arc.exception.TransientFailure;
import arc.file.matching.FileSystemCompiler;
import arc.xml.XmlDoc;
import arc.xml.XmlDocMaker;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.io.IOException;
import java.util.List;

final public class ArchiveWithListAction implements ThrowingAction
{

  private FileSystemCompiler compiler;

  private FileTask construct;

  private String name;

  private List files;

  private int maxDepth;

  private FileVisitor extractOptions;

  private ImportProgressListener listener;

  private ArchiveInfo compileOptions;

  private boolean verbose;

  private boolean failFast;

  public ArchiveWithListAction(final FileSystemCompiler compiler,
    final FileTask construct, final String name,
    final ArchiveInfo compileOptions,final List files,final int maxDepth,
    final FileVisitor extractOptions,final ImportProgressListener listener,
    final boolean verbose,final boolean failFast)
  {
    super();
    this.compiler = compiler;
    this.construct = construct;
    this.name = name;
    // The list is kept by reference, so changes the caller makes to it before run are seen by the
    // run.
    this.files = files;
    this.maxDepth = maxDepth;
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
    // Any exception from runArchiveEntries propagates unchanged; calling run twice repeats the
    // whole run.
    FileSystemCompiler.runArchiveEntries(this.compiler,this.construct,
      this.name,this.compileOptions,this.files,this.maxDepth,this.extractOptions,
      this.listener,this.verbose,this.failFast);
  }

}  // end of class.
