/*
 * Collects every token in visit order into a Vector created on the first token, so results stays
 * null if no token arrives. accept never stops the scan.
 */
package archive;

import java.util.Vector;

public final class VectorCollector implements StringVisitor
{
	Vector results; 

	public VectorCollector()
	{
		this.results = null;
	}
	
	
	@Override
	public final boolean accept(String token, int position)
	{
		if (results == null)
			results = new Vector();
		
		results.add(token);
		return true;
	}
}
