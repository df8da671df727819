/*
 * Pairs an argument name with its values in public mutable fields.
 */
package archive;

public final class NamedArgs
{
	public String name;
	public String[] values;
	
	public NamedArgs(String name, String[] values)
	{
		this.name = name;
		this.values = values;
	}
}
