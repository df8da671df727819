package archive;

import java.io.PrintStream;

/**
 * Text item that orders and compares by its text alone.
 */
public class NamedItem implements Comparable
{
	String text;

	/**
     * Constructs a representation of a named item. The
	 * only requirement here is that this object knows
	 * how to print itself.
     */

	public NamedItem(String text)
	{
		this.text = text;
	}

	@Override
	public String toString()
	{
		return this.text;
	}

	public final int length()
	{
		return this.text.length();
	}

	public final String getText()
	{
		return this.text;
	}

	public void printTo(PrintStream out)
	{
		out.print("  " + this.text);
	}

    @Override
    public int compareTo(Object o)
    {
		// Throws ClassCastException for a non-NamedItem, and NullPointerException for null.
		NamedItem item = (NamedItem)o;

		return this.text.compareTo(item.text);
    }

    @Override
    public boolean equals(Object object)
    {
		// Unlike Object.equals, a null or other type throws instead of returning false; hashCode
		// is not overridden to match.
		NamedItem item = (NamedItem)object;
		
		return this.text.equals(item.text);
    }
}
