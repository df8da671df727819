package archive;

/**
 * An expression standing for the target it names. SnapshotTool.resolveRepeatable follows it to the expression whose cardinality counts.
 */
public interface ShortcutNode
{
   /**
    * SnapshotTool.resolveRepeatable counts the cardinality of what this returns in place of this
    * node's.
    */
   NodeTarget shortcutTarget();
}
