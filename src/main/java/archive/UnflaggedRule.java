package archive;

import arc.export.matching.ObjectRefCompiler;
import arc.xml.XmlDoc.ExInvalidPathSyntax;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath.ExInvalid;

// A rule that returns true if an entry does not have the hidden flag.
public final class UnflaggedRule extends Step {

  public UnflaggedRule(final String name) {
    super(null);
  }

  @Override
  public final boolean evaluate(final ObjectRefCompiler sequencer, AssetSelection ctx1) throws ExInvalidPathSyntax, ExSyntaxError, ExInvalid {
    final Entry entry;
    final AssetSelection ctx;

    // Only the first entry of the selection is tested.
    entry = (ctx = ctx1).get(0);
    // True exactly when the hidden flag is clear; this is the mirror of FlaggedRule.
    if (!entry.hidden) {
      return true;
    }
    else {
      return false;
    }
  }
}
