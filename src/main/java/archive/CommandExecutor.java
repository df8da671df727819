/*
 * Runs a server service from shell-style arguments. The argument list is parsed once and walked
 * twice: once to render every non-data element into an XML argument string, and once to gather the
 * "in" inputs and "out" sinks. Both results go to the Connection together with an ExecRequest that
 * carries the abort callback and status listener. The reply is echoed to the shell in the format
 * chosen by the mf.result system property.
 */
package archive;

import arc.mf.client.ServerClient;
import arc.shell.Shell;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Collection;
import java.util.List;

public final class CommandExecutor {
	private final Connection connection;
	public CommandExecutor(final Connection connection) {
		super();
		this.connection = connection;
	}
	public final String execute(final Shell shell,
			final ServerTarget serverTarget, final String command,
			final String[] args, final PrintStream out,
			final Callback2 callback,
			final ServiceStatusListener2 statusListener)
			throws ServerClient.ExServer, IOException {
		// The property is read on every call, so it can change between commands. Any value other
		// than xml or shell (compared ignoring case) fails before anything is sent.
		final String mfResult = System.getProperty("mf.result", "shell");
			if (mfResult.equalsIgnoreCase("xml")
					|| mfResult.equalsIgnoreCase("shell")) {
				final ExecRequest request = new ExecRequest();
					request.callback = callback;
					request.statusListener = statusListener;
					request.pollInterval = 1000;
					if (args != null && args.length > 0) {
						// A trailing "&" asks for background execution with a retain of 24. That
						// slot is set to null in the caller's own array, so the array is changed
						// after this call returns.
						final String arg = args[args.length - 1];
						if (arg.equals("&")) {
							request.background = true;
							request.retain = 24;
							args[args.length - 1] = null;
						}
					}
					// create writer
					final XmlSource writer = new XmlSource();
					String argumentString = null;
					// parse arguments
					final List list = Shell.parseArgs(args);
					// When parseArgs yields null, argumentString stays null and collectInputs
					// finds nothing to gather.
					if (list != null) {
						writer.reset();
						CommandExecutor.addArguments(writer, list);
						argumentString = writer.toText();
					}
					final EntryCollection entries = new EntryCollection();
					CommandExecutor.collectInputs(shell, entries, list);
					XmlElement result;
					try {
						result = this.connection.executeService(serverTarget, command,
								argumentString, entries.entries, entries.sinks,
								request);
					} catch (final Throwable exception) {
						// Entries gathered from in arguments are finished here before the failure
						// propagates to the caller.
						entries.finish();
						throw exception;
					}
					// write result
					if (shell.echo && result != null) {
						if (mfResult.equalsIgnoreCase("xml")) {
							out.println(result.toText(true));
						} else if (mfResult.equalsIgnoreCase("shell")) {
							final TreeDumper treeDump = new TreeDumper(out);
							treeDump.writeTree(result);
						}
					}
					if (result == null) {
						return null;
					}
					return result.toString();
				} else {
					throw new RuntimeException(
							"Invalid value for property mf.result='"
									+ mfResult
									+ "': expected one of [xml,shell]");
				}
		}
	/**
	 * In and out items are skipped, along with everything nested under them. Every other item
	 * opens an element named after it with its args and text, recurses into its children, then
	 * closes, so the XML nesting mirrors the parse tree.
	 */
	public static void addArguments(final XmlSource writer,
			final Collection items) {
			if (items == null) {
				return;
			}

			for (final Object element : items) {
				final ParsedCommand parsed = (ParsedCommand) element;
				if (parsed.name.equals("in") || parsed.name.equals("out")) {
					continue;
				}
				writer.writeElementWithText(parsed.name, parsed.args, parsed.output);
				CommandExecutor.addArguments(writer, parsed.items);
				writer.endElement();
			}
		}
	/**
	 * Unlike addArguments, this descends into every item, including in and out ones, so data
	 * arguments nested at any depth are found.
	 */
	private static void collectInputs(final Shell shell,
			final EntryCollection collection, final Collection items) {
			if (items == null) {
				return;
			}
			for (final Object element : items) {
				final ParsedCommand parsed = (ParsedCommand) element;
				if (parsed.name.equals("in")) {
					collection.add(ArgValueResolver.parseInput(shell, parsed));
				} else if (parsed.name.equals("out")) {
					collection.addSink(ArgValueResolver.parseOutput(parsed));
				}
				if (parsed.items != null) {
					CommandExecutor.collectInputs(shell, collection,
							parsed.items);
				}
			}
		}
}
