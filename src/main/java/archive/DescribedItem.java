package archive;

import java.io.PrintStream;

/**
 * Represents a simple text String plus a description.
 */

public final class DescribedItem extends NamedItem
{
	private String description;
	
	/**
     * Constructs an indented and described list item. 
     */

	public DescribedItem(String text, String description)
	{
		super(text);

		this.description = description;
	}

	/**
	 * Output method for an indented and described item.
     */

	@Override
	public final void printTo(PrintStream out)
	{
		// With no description, falls back to the base form: two spaces and no line break.
		if (this.description == null)
		{
			super.printTo(out);
		}
		else
		{
			// Only the description is printed, not the text.
			out.println("    " + this.description);
		}
	}
}
