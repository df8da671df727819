package archive;

import java.io.PrintStream;

/**
 * Represents a simple text String.
 */

public final class IndentedItem extends NamedItem
{
	/**
     * Constructs an indented list item. 
     */

	public IndentedItem(String text)
	{
		super(text);
	}

	/**
	 * Output method for an indented item.
     */

	@Override
	public final void printTo(PrintStream out)
	{
		// Unlike the base class, prints four spaces and ends the line.
		out.println("    " + this.text);
	}
}
