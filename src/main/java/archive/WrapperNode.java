package archive;

import net.sf.saxon.expr.Expression;

/**
 * An expression that wraps another one. SnapshotTool.resolveRepeatable follows it to the expression whose cardinality counts.
 */
public interface WrapperNode
{
   /**
    * The inner expression that SnapshotTool.resolveRepeatable moves on to.
    */
   Expression wrappedNode();
}
