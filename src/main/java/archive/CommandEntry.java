package archive;

/**
 * One command of a command line: its name and its arguments (null when it has none).
 */
public final class CommandEntry {
	public final String name;
	public final String[] args;

	public CommandEntry(String name, String[] args) {
		this.name = name;
		// args is kept as given, and is null when there are no arguments.
		this.args = args;
	}
}
