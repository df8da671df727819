package archive;

import net.sf.saxon.expr.Expression;

/**
 * A shortcut target that links to another expression. SnapshotTool.resolveRepeatable follows it to the expression whose cardinality counts.
 */
public interface LinkNode extends NodeTarget
{
   /**
    * The expression whose cardinality counts in place of this target.
    */
   Expression linkedNode();
}
