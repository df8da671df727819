package archive;

import net.sf.saxon.expr.Expression;

/**
 * An expression that refers to another one. SnapshotTool.resolveRepeatable follows it to the expression whose cardinality counts.
 */
public interface ReferenceNode
{
   /**
    * The expression this node refers to.
    */
   Expression referencedNode();
}
