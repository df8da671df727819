/*
 * Shell command that shows or changes the Terminal's display settings. With no arguments it prints
 * all settings on one line, and otherwise the first argument picks one attribute. With the wrong
 * number of values it prints that attribute's current value, and with exactly one value it sets
 * it. "save" serialises the current settings as XML and sends them to the server. Every path
 * returns null or throws, and errors go out unchanged through rethrow.
 */
package archive;

import arc.shell.Shell;

import java.io.PrintStream;

public final class DisplayCommand implements ShellCommand
{
	private final Terminal terminal;

	public DisplayCommand(Terminal terminal)
	{
		this.terminal = terminal;
	}

	@Override
	public final void printHelp(PrintStream out)
	{
		out.println("display: ");
		out.println("\tsynopsis:");
		out.println("\t\tAllows the terminal display characteristics to be viewed or controlled.");
		out.println();
		out.println("\targuments:");
		out.println("\t\t<attribute> <attribute args> [optional] If supplied, sets the attribute. If not supplied displays the current settings.");
		out.println("\n\t\tAttribute options are: ");
		out.println("\t\t\treset\t\t\t\tReset to startup mode.");
		out.println("\t\t\tbg-colour <colour>\tSets the background colour.");
		out.println("\t\t\tfg-colour <colour>\tSets the foreground colour.");
		out.println("\t\t\tfont-name <font>\tSets the font type.");
		out.println("\t\t\tfont-size <size>\tSets the font size.");
		out.println("\t\t\tprompt    <prompt>\tSets the line prompt.");
		out.println("\t\t\tlinewrap [on|off]\tEnables of disables line wrapping.");
		out.println("");
		out.println("\t\t\tdisplay save\tSave the display settings for this user to the server");
	}

	@Override
	public final String execute(Shell shell, String commandLine, String args[], PrintStream out)
    {
	    try
	    {
			// Null or empty args mean "show everything", e.g. "display [font-family ..., font-name
			// ..., ..., linewrap off]".
			if ((args == null) || (args.length == 0))
			{
				String linewrap = "off";
				
				if (this.terminal.isLineWrap() == true)
				{
					linewrap = "on";
				}

				out.println("display [font-family " + this.terminal.getFontFamily() +
						", font-name " + this.terminal.getFontName() +
						", font-size " + this.terminal.getFontSize() + 
						", bg-colour " + this.terminal.getBackgroundHex() + 
						", fg-colour " + this.terminal.getForegroundHex() +
						", prompt " + this.terminal.getPrompt() + 
						", linewrap " + linewrap + "]");

				return null;
			}

			String type = args[0];

			// Attribute names are matched case-insensitively here, so "RESET" and "reset" behave
			// the same.
			if (type.equalsIgnoreCase("reset"))
			{
				this.terminal.resetStyle();
			}
			else if (type.equalsIgnoreCase("bg-colour"))
			{
				// Any count but two, e.g. "display bg-colour" alone or with two values, prints the
				// current value and changes nothing.
				if (args.length != 2)
				{
					out.println("display bg-colour " + this.terminal.getBackgroundHex());
					return null;
				}

				this.terminal.setBackgroundHex(args[1]);
			}
			else if (type.equalsIgnoreCase("fg-colour"))
			{
				if (args.length != 2)
				{
					out.println("display fg-colour " + this.terminal.getForegroundHex());
					return null;
				}

				this.terminal.setForegroundHex(args[1]);
			}
			else if (type.equalsIgnoreCase("font-size"))
			{
				if (args.length != 2)
				{
					out.println("display font-size " + this.terminal.getFontSize());
					return null;
				}

				// A non-numeric size makes parseInt throw NumberFormatException, which leaves
				// through the catch unchanged.
				int value = java.lang.Integer.parseInt(args[1]);
				
				this.terminal.setFontSize(value);
			}
			else if (type.equalsIgnoreCase("font-name"))
			{
				if (args.length != 2)
				{
					out.println("display font-name " + this.terminal.getFontName());
					return null;
				}

				String value = args[1];

				this.terminal.setFontFamily(value);
			}
			else if (type.equals("prompt"))
			{
				if (args.length != 2)
				{
					out.println("display prompt " + this.terminal.getPrompt());
					return null;
				}

				String value = args[1];

				this.terminal.setPrompt(value);
			}
			else if (type.equalsIgnoreCase("linewrap"))
			{
				if (args.length != 2)
				{
					String linewrap = "off";

					if (this.terminal.isLineWrap() == true)
					{
						linewrap = "on";
					}

					out.println("display linewrap " + linewrap);
					return null;
				}

				// "on" and "off" are accepted in any case; any other value prints the usage form
				// and leaves line wrapping as it was.
				if (args[1].equalsIgnoreCase("on"))
				{
					this.terminal.setLineWrap(true);
				}
				else if (args[1].equalsIgnoreCase("off"))
				{
					this.terminal.setLineWrap(false);
				}
				else
				{
					out.println("display linewrap [on|off]");
					return null;
				}
			}		
			else if (type.equalsIgnoreCase("save"))
			{
				// Builds an "app" element naming aterm, then a "settings" element holding one
				// child per attribute; endElement closes "settings".
				XmlSource text = new XmlSource();
				
				text.writeElementText("app", null, "aterm");

				text.startTag("settings", (String[]) null);

				text.writeElementText("bg-colour", null, this.terminal.getBackgroundHex());
				text.writeElementText("fg-colour", null, this.terminal.getForegroundHex());

				text.writeElementText("font-name", null, this.terminal.getFontName());
				text.writeInt("font-size", this.terminal.getFontSize());

				// The prompt is saved only when it differs from "> ".
				if (!this.terminal.getPrompt().equals("> "))
				{
					text.writeElementText("prompt", null, this.terminal.getPrompt());
				}

				text.writeBoolean("linewrap", this.terminal.isLineWrap());

				text.endElement();

				// Sends the XML text to the "user.self.settings.set" service through
				// SessionManager on behalf of this terminal.
				SessionManager.executeService(this.terminal, "user.self.settings.set", text.toText());
			}
			else
			{
				// Unknown attribute names end up here; the exception goes to the shell through
				// rethrow.
				throw new Exception("Invalid display attribute");
			}

			return null;
		}
		catch (Throwable error)
		{
			// Throw the error unchanged
			throw rethrow(error);
		}
    }

	// Rethrows any throwable, checked or not, without wrapping it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
