/*
 * Visitor that records whether any visited token matches one of a fixed set of patterns. The
 * constructor copies the patterns into an array in the collection's iteration order. accept tests
 * each token against them in that order and, on the first hit, sets anyMatched and returns false
 * to stop the scan.
 */
package archive;

import java.util.Collection;
import java.util.Iterator;

public final class AnyMatchChecker implements StringVisitor
{
	private PatternMatcher[] patterns;
		
	boolean anyMatched;
		
	public AnyMatchChecker(Collection patterns)
	{
		this.patterns = new PatternMatcher[patterns.size()];
		int i = 0;
		for (Iterator it = patterns.iterator(); it.hasNext() == true; )
			this.patterns[i++] = (PatternMatcher)it.next();

		this.anyMatched = false;
	}

	
	@Override
	public final boolean accept(String input, int position)
	{
		for (int i = 0; i < patterns.length; ++i)
		{
			if (patterns[i].matches(input) == true)
			{
				this.anyMatched = true;
				// Returning false tells the scanner to stop, so later tokens are never examined.
				return false;
			}
		}

		return true;
	}
}
