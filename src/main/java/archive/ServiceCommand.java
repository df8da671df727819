/*
 * Runs the server service whose name the shell command was invoked with. The arguments are parsed
 * once. All arguments except :in and :out, with their nested items, become request XML in the
 * owner's shared builder. A separate walk turns every :in and :out found at any depth into input
 * entries and output sinks. The service is executed through the owner's session, the reply tree is
 * printed to the output stream, and its text is returned to the shell.
 */
package archive;

import arc.mf.client.ServerClient;
import arc.shell.Shell;
import arc.shell.ShellSyntax;
import lombok.SneakyThrows;

import java.io.PrintStream;
import java.util.Collection;
import java.util.List;

/**
 * Shell command that executes a server service.
 */
final class ServiceCommand implements ShellCommand {
	private ArgValueResolver owner;

	private ServiceCommand(ArgValueResolver owner) {
		this.owner = owner;
	}

	ServiceCommand(ArgValueResolver owner, byte b) {
		this(owner);
	}

	@Override
	public final void printHelp(PrintStream out) {
		out.println("\tsynopsis:");
		out.println("\t\tExecutes the server service of the same name.");
	}

	/**
	 * Builds the request from the arguments, collects the input and output
	 * entries, executes the service and prints the reply.
	 */
	@Override
	@SneakyThrows
	@SuppressWarnings("unchecked")
	public final String execute(Shell shell, String name, String[] args, PrintStream out) {
		String xml = null;
		List commands;
		// If parsing yields null, no request XML is built and collectArguments returns at once, so
		// the service runs with null arguments and no entries.
		if((commands=ShellSyntax.parseArgsSubstituted(args, 0, null))!=null){
			// The builder is shared by all commands of the shell, so it is cleared before each
			// request.
			owner.commandBuilder.reset();
			applyRequestArgs(owner.commandBuilder, commands);
			xml = owner.commandBuilder.toText();
		}
		EntryCollection entries = new EntryCollection();
		collectArguments(shell, entries, commands);
		XmlElement reply;
		try {
			reply = owner.session.executeService(null, name, xml, entries.entries, entries.sinks, null);
		} catch(ServerClient.ExServer error) {
			throw error;
		}
		TreeDumper dumper = new TreeDumper(out);
		dumper.writeTree(reply);
		return reply.toString();
	}
	private void applyRequestArgs(XmlWriterBase xw, Collection items) {
		if(items==null) return;
		for(Object o : items){
			ParsedCommand command = (ParsedCommand)o;
			// :in and :out are skipped together with their nested items, which therefore never
			// reach the request XML.
			if(command.name.equals("in"))  continue;
			if(command.name.equals("out")) continue;
			// Each element is opened with its qualifiers and value, filled with its children by
			// recursion, then closed, so nesting in the shell arguments becomes XML nesting.
			xw.writeElementWithText(command.name, command.args, command.output);
			applyRequestArgs(xw, command.items);
			xw.endElement();
		}
	}
	@SuppressWarnings("unchecked")
	private void collectArguments(Shell shell, EntryCollection entries, Collection items) {
		if(items==null) return;
		for(Object o : items){
			ParsedCommand command = (ParsedCommand)o;
			if(command.name.equals("in")) {
				entries.add(ArgValueResolver.parseInput(shell, command));
			} else if(command.name.equals("out")) {
				entries.addSink(ArgValueResolver.parseOutput(command));
			}
			// Unlike applyRequestArgs, children are visited under every item, including under :in
			// and :out, so nested inputs and outputs are still collected.
			if(command.items!=null) collectArguments(shell, entries, command.items);
		}
	}
}
