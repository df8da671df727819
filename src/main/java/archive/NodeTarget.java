package archive;

/**
 * The target of a shortcut. SnapshotTool.resolveRepeatable follows it to the expression whose cardinality counts.
 */
public interface NodeTarget
{
}
