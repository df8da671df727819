/*
 * All the work happens in checkpoint, which the copy calls with a byte count; the other three
 * listener methods do nothing, and isCancelled is fixed at false, so a stop is signalled only by
 * the exception thrown from checkpoint.
 */
package archive;

import arc.file.matching.FileSystemCompiler;

/**
* Reports copy progress to an optional listener and to the compiler, and
* stops the copy once the compiler has been terminated.
*/
final public class ArchiveSizeReporter implements TransferProgressListener
{
  @Override
  final public boolean isCancelled() { return false; }
  @Override
  final public void progress(int nbytes,long total) { ; }
  @Override
  final public void finish() { ; }
                                                                                
  private FileSystemCompiler compiler;
                                                                                
  private ImportProgressListener listener;
                                                                                
  public ArchiveSizeReporter(final FileSystemCompiler compiler,
    final ImportProgressListener listener)
  {
    this.compiler = compiler;
    this.listener = listener;
  }
                                                                                
  @Override
  public final void checkpoint(long nbytes) throws FileSystemCompiler.ExTerminated
  {
    // The termination check comes before any reporting, so a terminated run reports no further
    // bytes to anyone.
    if (compiler.isTerminated()) throw new FileSystemCompiler.ExTerminated();
                                                                                
    // The import listener is optional; a null listener is skipped, but the compiler is still
    // notified with the same nbytes value.
    if (listener != null) listener.onProgress(0,0,nbytes);
    FileSystemCompiler.notifyProgress(compiler,nbytes);
  }
                                                                                
}
