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
  boolean verify;
  boolean strict;

  //  -------------------------- METHODS -------------------------

  public void run()
  {
    ObjectRefCompiler.invokeFor(compiler, step, context, source, listener, output, verify, strict);
  }


  //  -------------------------- PUBLIC CONSTRUCTORS -------------------------


  public ExtractionTask(ObjectRefCompiler compiler, Step step, SearchCriteria context, Entry source, StepVisitor listener, ProgressListener output, boolean verify, boolean strict)
  {
    this.compiler = compiler;
    this.step = step;
    this.source = source;
    this.listener = listener;
    this.output = output;
    this.context = context;
    this.verify = verify;
    this.strict = strict;
  }
}
