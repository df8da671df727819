/*
 * Runs a compiler over an optional asset selection and returns a count. invoke picks a backend: a
 * counting listener when reuse is set, otherwise an asset fetcher that also serves as the progress
 * monitor. It optionally wraps that backend in a trace listener, dispatches execution with this
 * run registered as a listener, and then shuts the compiler down. The step and call counters are
 * public and are updated only through recordStep and recordCall.
 */
package archive;

import arc.export.matching.ObjectRefCompiler;

import java.io.PrintStream;

public class ExportRun implements PerfTask
{
  public ObjectRefCompiler compiler;
  public TaskConfig options;
  public AssetSelection cursor;
  public boolean reuse;
  public boolean tracing;
  public PrintStream tracePrinter;

  public long stepCount;
  public long callCount;

  //  -------------------------- METHODS -------------------------

  public void recordCall()
  {
    callCount++;
  }


  public void recordStep()
  {
    stepCount++;
  }

  //  -------------------------- PUBLIC CONSTRUCTORS -------------------------

  public ExportRun(ObjectRefCompiler compiler, TaskConfig options, AssetSelection cursor)
  {
    this.compiler = compiler;
    this.options = options;
    this.cursor = cursor;
    reuse = false;
    tracing = false;
    tracePrinter = null;
    stepCount = callCount = 0;
  }


  //  -------------------------- METHODS -------------------------

  public boolean getReuse()
  {
    return reuse;
  }


  public void setReuse(boolean reuse)
  {
    this.reuse = reuse;
  }


  public boolean getTracing()
  {
    return tracing;
  }


  public void setTracing(boolean tracing, PrintStream ps)
  {
    this.tracing = tracing;
    tracePrinter = ps;
  }


  public AssetSelection getCursor()
  {
    return cursor;
  }


  public long getCallCount()
  {
    return callCount;
  }


  public long getStepCount()
  {
    return stepCount;
  }


  @Override
  public Long invoke(ServerConnection connection)
  {
    StepVisitor backend;
    CountingListener counter = null;
    ProgressListener monitor = null;

    // In reuse mode no monitor is created, so the compiler's monitor is set to null.
    if (getReuse())
      backend = counter = new CountingListener();

    else {
      backend = new AssetFetcher(connection, options);

      // The limit is taken from the cursor only when limits are enabled and an export mode is set;
      // the unit count also requires trackUnits.
      if (cursor != null && options.limitEnabled && Util.hasText(options.exportMode)) {
        options.limit = cursor.getCount();

        if (options.trackUnits)
          options.unitCount = cursor.getSize();
      }

      monitor = (ProgressListener)backend;
    }

    if (getTracing()) {
      // The trace wrapper is added after the monitor is chosen, so the monitor remains the
      // unwrapped fetcher.
      backend = new DebugTraceListener(tracePrinter, backend);
    }

    compiler.setMonitor(monitor);

    StepVisitor visitor;

    visitor = backend;

    // CALL ENGINE:
    dispatch(compiler, visitor, options, cursor);

    finish();

    // In reuse mode the listener's own count is returned instead of the compiler's finish count.
    if (counter != null)
      return counter.count;

    return compiler.getFinishCount();
  }


  public void dispatch(ObjectRefCompiler compiler, StepVisitor backend, TaskConfig options, AssetSelection assetSelection)
  {
    // REGISTER THIS AS LISTENER:
    compiler.addListener(this);

    // Without a selection the compiler runs its own execution path with the same abort flags.
    if (assetSelection == null)
      compiler.execute(backend, options.abortOnError, options.abortOnLocalError);

    else
      compiler.execute(assetSelection, backend, options.abortOnError, options.abortOnLocalError);
  }

  public void finish()
  {
    compiler.shutdown();
  }

}
