package archive;

import arc.export.matching.ObjectRefCompiler;
import arc.file.matching.FileSystemCompiler;

/**
 * Follows the writing of exported content: stops it once the compiler has been terminated and
 * reports the bytes written to the compiler's listeners and to the monitor.
 */
public final class CompilerSink implements TransferProgressListener
{
  private ObjectRefCompiler compiler;

  private ProgressListener monitor;

  public CompilerSink(ObjectRefCompiler compiler, ProgressListener monitor)
  {
    this.compiler = compiler;
    this.monitor = monitor;
  }

  @Override
  public final void checkpoint(long n) throws FileSystemCompiler.ExTerminated
  {
    // Termination is checked first, so a terminated compiler gets no progress report for this
    // checkpoint.
    if (compiler.isTerminated())
      throw new ObjectRefCompiler.ExTerminated();

    // n goes unchanged to the compiler's listeners, then to the monitor.
    ObjectRefCompiler.fireIterations(compiler, n);

    // The monitor is optional; with none, only the compiler is told.
    if (monitor != null)
      monitor.progress(0L, n);
  }

  @Override
  public final void progress(int percent, long amount) { }

  @Override
  public final void finish() { }

  @Override
  public final boolean isCancelled() { return false; }
}
