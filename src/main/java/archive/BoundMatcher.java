/*
 * Thin PatternStopVisitor subclass that only passes its single pattern to the superclass
 * constructor.
 */
package archive;

public final class BoundMatcher extends PatternStopVisitor
{
	public BoundMatcher(PatternMatcher pattern)
	{
		super(pattern);
	}
}
