package archive;

import java.util.Collection;
import java.util.Iterator;

/**
 * Tracks which matchers have matched at least one token, and stops the scan once all have.
 */
public final class AllMatchedChecker implements StringVisitor
{
	Collection items;

	private boolean[] matched;
		
	int matchedCount;
	
	
	public AllMatchedChecker(Collection items)
	{
		// The items must be PatternMatcher instances, in the same iteration order as the matched
		// flags.
		this.items = items;

		matched = new boolean[items.size()];
		for (int i = 0; i < matched.length; ++i)
			matched[i] = false;
		
		matchedCount = 0;
	}
	
	
	@Override
	public final boolean accept(String input, int position)
	{
		int counter = 0;
		for (Iterator it = items.iterator(); it.hasNext() == true; ++counter)
		{
			PatternMatcher matcher = (PatternMatcher)it.next();
			
			// if not yet previously matched and now does match
			if ((matched[counter] == false) && (matcher.matches(input) == true))
			{
				++matchedCount;
				
				// if all items matched
				if (matchedCount == items.size())
					// terminate the evaluation
					return false;
				
				// suppress further matches on this item
				matched[counter] = true;
			}
		}
		
		return true;
	}
}
