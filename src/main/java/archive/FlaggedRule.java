package archive;

import arc.export.matching.ObjectRefCompiler;
import arc.xml.XmlDoc.ExInvalidPathSyntax;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath.ExInvalid;

// A boolean rule that returns true if an entry has the hidden flag.
public final class FlaggedRule extends BoolStep {

  public FlaggedRule(final String name) {
    super(null);
  }

  @Override
  public final boolean evaluate(final ObjectRefCompiler sequencer, AssetSelection ctx1) throws ExInvalidPathSyntax, ExSyntaxError, ExInvalid {
    final Entry entry;
    final AssetSelection ctx;

    // Only the first entry of the selection is tested.
    entry = (ctx = ctx1).get(0);
    // True exactly when the hidden flag is set; this is the mirror of UnflaggedRule.
    if (entry.hidden) {
      return true;
    }
    else {
      return false;
    }
  }
}
