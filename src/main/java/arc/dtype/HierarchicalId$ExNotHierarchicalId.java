package arc.dtype;

/**
 * Identifier does not follow rules.
 */

public class HierarchicalId$ExNotHierarchicalId
    extends Throwable
{
    public HierarchicalId$ExNotHierarchicalId(String str)
    {
	// Extends Throwable, not Exception, so catch (Exception) does not catch it.
	super("Expected hierarchical identifier of the form: N.N.N"
	      + " - found: " + str);
    }
}
