/*
 * Mutable holder pairing a name with a raw List of values and a package-private tag string.
 */
package archive;

import java.util.List;

public final class ListEntry
{
	public String name;
	
	public List values;
	
	String tag;
	
	
	public ListEntry(String name, List values, String tag)
	{
		this.name = name;
		this.values = values;
		this.tag = tag;
	}
}
