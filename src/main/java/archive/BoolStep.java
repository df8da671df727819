package archive;

/**
 * A construct whose condition is a plain test of the entry.
 */
public abstract class BoolStep extends Step
{
  /**
   * Subclasses pass the construct's name on to Step.
   */
  protected BoolStep(String name)
  {
    super(name);
  }
}
