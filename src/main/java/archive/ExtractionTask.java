/*
 * Captures every argument of a single invokeFor call so that the call can run later as a
 * ThrowingAction, for example through FileProcessor, which runs such actions.
 */
package archive;

import arc.export.matching.ObjectRefCompiler;

public class ExtractionTask implements ThrowingAction
{
  ObjectRefCompiler compiler;


  Step step;
  Entry source;
  StepVisitor listener;
  ProgressListener output;
  SearchCriteria context;
  boolean abortOnError;
  boolean abortOnLocalError;

  //  -------------------------- METHODS -------------------------

  public void run()
  {
    ObjectRefCompiler.invokeFor(compiler, step, context, source, listener, output, abortOnError, abortOnLocalError);
  }


  //  -------------------------- PUBLIC CONSTRUCTORS -------------------------


  public ExtractionTask(ObjectRefCompiler compiler, Step step, SearchCriteria context, Entry source, StepVisitor listener, ProgressListener output, boolean abortOnError, boolean abortOnLocalError)
  {
    this.compiler = compiler;
    this.step = step;
    this.source = source;
    this.listener = listener;
    this.output = output;
    this.context = context;
    this.abortOnError = abortOnError;
    this.abortOnLocalError = abortOnLocalError;
  }
}
