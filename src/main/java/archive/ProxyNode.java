package archive;

import net.sf.saxon.expr.Expression;

/**
 * An expression that stands in for another one. SnapshotTool.resolveRepeatable follows it to the expression whose cardinality counts.
 */
public interface ProxyNode
{
   /**
    * The expression this node stands in for.
    */
   Expression proxiedNode();
}
