/*
 * Shell command bound to one server service described by a CommandInfo. printHelp renders that
 * description, and execute forwards the call to a CommandExecutor built over the given connection.
 * The abort callback is taken from ContextHolder only when the service can abort. The status
 * listener always comes from ThreadContext for the current call.
 */
package archive;

import arc.mf.client.ServerClient;
import arc.shell.Shell;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.io.IOException;
import java.io.PrintStream;

public class ServerServiceCommand implements ShellCommand {
	final CommandExecutor executor;
	final CommandInfo info;

	public CommandInfo getInfo() {
		return this.info;
	}

	public ServerServiceCommand(final Connection connection,
			final CommandInfo info) {
		super();
		this.executor = new CommandExecutor(connection);
		this.info = info;
	}

	@Override
	public void printHelp(final PrintStream out)
			throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid {
		final CommandInfo info = this.info;
		out.println("help: " + info.name);
		out.println("\tsynopsis:");
		if (info.description != null) {
			out.println("\t\t" + info.description);
		}
		// The arguments section appears only when the definition has children; Util.writeList
		// prints them at indent level 2.
		if (info.definition != null && info.definition.children != null) {
			out.println();
			out.println("\targuments:");
			Util.writeList(info.definition.children, out, 2);
		}
		if (info.hasInputs() || info.hasOutputs()) {
			out.println();
			out.println("\tdata arguments:");
			// A fixed count prints as one number, while a range prints as a span: for example,
			// inMin 1 and inMax 3 give "1 to 3". Outputs follow the same rule.
			final String inputs = info.inMin == info.inMax ? String
					.valueOf(info.inMin) : String.valueOf(info.inMin)
					+ " to " + String.valueOf(info.inMax);
			out.println("\t\tinput(s):  " + inputs);
			final String outputs = info.outMin == info.outMax ? String
					.valueOf(info.outMin) : String.valueOf(info.outMin)
					+ " to " + String.valueOf(info.outMax);
			out.println("\t\toutput(s): " + outputs);
		}
		out.println("\n\texecution: " + info.executionMode);
		out.println("\tauthority required: " + info.access);
		out.println("\tcan abort: " + info.canAbort);
	}

	@Override
	public String execute(final Shell shell, final String command,
			final String[] args, final PrintStream out)
			throws ServerClient.ExServer, IOException {
		Callback2 callback = null;
		if (this.isCanAbort()) {
			callback = ContextHolder.get();
		}
		final ServiceStatusListener2 listener = ThreadContext.getCurrent();
		// No server target is chosen here; null is passed straight through to the executor.
		return this.executor
				.execute(shell, null, command, args, out, callback, listener);
	}

	public boolean isCanAbort() {
		return this.getInfo().canAbort;
	}
}
