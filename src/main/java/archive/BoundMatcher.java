package archive;

/**
 * Adds nothing to its parent class.
 */
public final class BoundMatcher extends PatternStopVisitor
{
	public BoundMatcher(TokenMatcher pattern)
	{
		super(pattern);
	}
}
