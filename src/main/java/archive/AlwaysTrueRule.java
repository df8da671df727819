package archive;

import arc.export.matching.ObjectRefCompiler;

// A rule that always evaluates to returning true.
public final class AlwaysTrueRule extends Step {

  public AlwaysTrueRule(final String name) {
    super(null);
  }

  @Override
  public final boolean evaluate(final ObjectRefCompiler sequencer, AssetSelection ctx1) {
    // The name and the selection are both ignored; the result never depends on the entry.
    return true;
  }
}
