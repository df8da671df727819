package archive;

import arc.export.matching.ObjectRefCompiler;
import arc.file.matching.FileSystemCompiler;

/**
 * Follows the reading of exported content and stops it once the compiler has been terminated.
 */
public final class CancelSink implements TransferProgressListener
{
  private ObjectRefCompiler compiler;

  public CancelSink(ObjectRefCompiler compiler)
  {
    this.compiler = compiler;
  }

  @Override
  public final void checkpoint(long n) throws FileSystemCompiler.ExTerminated
  {
    // Termination is polled at each checkpoint. The exception unwinds the read, so nothing further
    // is read.
    if (compiler.isTerminated())
      throw new ObjectRefCompiler.ExTerminated();
  }

  @Override
  public final void progress(int percent, long amount) { }

  @Override
  public final void finish() { }

  /**
   * Cancellation comes only from the checkpoint exception, never through this flag.
   */
  @Override
  public final boolean isCancelled() { return false; }
}
