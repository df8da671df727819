/*
 * Equal to any other ValueKey whatever its state; toString returns null.
 */
package archive;

public final class ValueKey
{
	@Override
	public final boolean equals(Object object)
	{
		if (object instanceof ValueKey)
		{
			return true;
		}
		else
			return false;
	}
	
	
	@Override
	public final String toString()
	{
		return null;
	}
}
