/*
 * Exposes every server service as a shell command and turns the shell's :in and :out arguments
 * into input entries and output sinks. The constructor loads the service list through the session
 * and registers one shared ServiceCommand under each service name. While collecting arguments,
 * that command calls parseInput and parseOutput. Both parsers pass their paths through
 * resolveFilePath, which anchors relative file: paths to the current entry of PathStack.
 */
package archive;

import arc.mf.client.RemoteServer;
import arc.mf.client.ServerClient;
import arc.shell.Shell;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;
import lombok.SneakyThrows;

import java.io.PrintStream;
import java.util.Collection;

/**
 * A shell that offers each service of the server as a command.
 */
public final class ArgValueResolver extends Shell {
	ServerConnection session;
	/**
	 * Shared request builder that ServiceCommand resets and refills for each request, so the shell
	 * reuses one builder across commands.
	 */
	XmlSource commandBuilder = new XmlSource();

	@SuppressWarnings("unchecked")
	public ArgValueResolver(NetworkSession session, PrintStream stream) throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid {
		super(stream);
		this.session = session;
		RemoteServer server = session.server;
		// Services must be loaded before getServices is read below, or no commands would be
		// registered.
		server.loadServices(session, false);
		ServiceCommand command = new ServiceCommand(this, (byte) 0);
		// One ServiceCommand instance serves all names; the shell passes the invoked name to
		// execute, which selects the service.
		for(CommandInfo info : (Collection<CommandInfo>) server.getServices()) registerCommand(info.name, command);
	}

	@SneakyThrows
	public static ArchiveItem parseInput(Shell shell, ParsedCommand command) {
		if(!command.name.equals("in"))      throw new Exception("Not an input argument.");
		if(command.output == null)          throw new Exception("Missing :in argument");
		ArchiveItem entry;
		String filename = command.output;
		// "variable:/" is 10 characters, so "variable:/greeting" reads the shell variable
		// "greeting" and its text becomes a text/plain entry. With no shell, another prefix or an
		// unset variable, text stays null and the argument is opened as a path instead.
		String text = shell == null ? null : filename.startsWith("variable:/") ?
				shell.getVariable(filename.substring(10)) :
				null;
		if(text == null) entry = ServerClient.createInput(resolveFilePath(filename));
		else             entry = new SourceEntry("text/plain", text);
		if (command.args != null) {
			// Each qualifier takes the following element as its value, so i advances past the name
			// and its value in each pass.
			for(int i=0;i<command.args.length;i++) {
				String arg = command.args[i];
				if (arg.equals("type")) {
					arg = command.args[++i];
					entry.path = arg;
				} else if (arg.equals("store")) {
					arg = command.args[++i];
					entry.comment = arg;
				} else if (arg.equals("csum")) {
					arg = command.args[++i];
					long csum;
					try {
						// A value that is not a decimal long is rethrown as an exception naming
						// the bad check sum.
						csum = Long.parseLong(arg);
					} catch (Throwable ignore) {
						throw new Exception("Invalid check sum (-csum) " + arg + " for input (:in" + ") argument. Must be a decimal number.");
					}
					entry.source.setLength(csum);
				} else {
					throw new Exception("Unknown qualifier '-" + arg
							+ "' for input (:in" + ") argument." + " Expected '-type' only.");
				}
			}
		}
		return entry;
	}
	/**
	 * Resolves a relative "file:" path against the current path; other paths are returned unchanged.
	 */
	private static String resolveFilePath(String path) {
		// Unchanged are paths without "file:", absolute "file:/" paths, any path when there is no
		// current path, and remainders holding another colon. For example, "file:data/a.txt" gives
		// apath "data/a.txt", which is joined onto the parent of the current path and normalized,
		// then prefixed with "file:" and a leading slash if one is missing.
		if(!path.startsWith("file:")) return path;
		if(path.startsWith("file:/"))  return path;
		String sourceRoot = PathStack.getInstance().currentPath();
		if(sourceRoot == null) return path;
		String apath = path.substring(5);
		int I = apath.indexOf(':');
		if(I!=-1) return path;
		String parentPath = PathUtil.parentPath(sourceRoot, "/");
		String resolved   = PathUtil.joinPath(parentPath, apath, "/");
		String normalized = PathUtil.normalizePath(resolved, "/", ".", "..");
		return "file:" + (normalized.startsWith("/") ? normalized : "/" + normalized);
	}
	@SneakyThrows
	public static OutputSink parseOutput(ParsedCommand command) {
		if(!command.name.equals("out")) throw new Exception("Not an output");
		if(command.output == null)      throw new Exception("Missing :out argument");

		// Defaults when no qualifier is given. overwrite and readonly reach the sink only on the
		// decompress branch.
		boolean decompress = false;
		boolean overwrite  = true;
		boolean readonly   = false;
		if (command.args != null) {
			for (int i = 0; i < command.args.length; i++) {
				String arg = command.args[i];
				if (arg.equals("decompress")) {
					arg = command.args[++i];
					decompress = BooleanType.parseBoolean(arg);
				} else if (arg.equals("overwrite")) {
					arg = command.args[++i];
					overwrite = BooleanType.parseBoolean(arg);
				} else if (arg.equals("readonly")) {
					arg = command.args[++i];
					readonly = BooleanType.parseBoolean(arg);
				} else {
					throw new Exception("Unknown qualifier '-" + arg
							+ "' for output (:in" + ") argument." + " Expected '-type' only.");
				}
			}
		}
		if (decompress) {
			return ServerClient.createDecompressOutput(resolveFilePath(command.output), overwrite, readonly);
		} else {
			return ServerClient.createOutput(resolveFilePath(command.output));
		}
	}
}
