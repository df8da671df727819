/*
 * Runs one or more command-line commands against a server, with the commands given in a single
 * argument vector and separated by ";". dispatch splits the arguments into CommandEntry items and
 * handles -token/-app prefixes, -help, version, nogui, logon and logoff locally. Other commands go
 * to executeCommand, which opens a session on first use and returns the connection so later
 * entries in the chain reuse it. acquireSession and openSession build that connection from
 * configuration, a stored session id or console prompts. The process ends with exit code 0 on
 * success, 2 on authentication failure, 3 on an invalid session and 1 on any other error.
 */
package arc.mf.command;

import archive.Util;
import archive.TextUtil;
import archive.SessionAdapter;
import archive.LogoffCommand;
import archive.LogonCommand;
import archive.AuthTicket;
import archive.ShellCommandSet;
import archive.Credentials;
import archive.ServerConnection;
import arc.mf.aterm.ExInvalidArgument;
import arc.mf.aterm.aterm;
import arc.mf.client.Configuration;
import arc.mf.client.RemoteServer;
import arc.mf.client.ServerClient.ExAuthenticationFailure;
import arc.mf.client.ServerClient.ExSessionInvalid;
import archive.AssetQueryCommand;
import archive.CommandEntry;
import archive.MultiPrintStream;
import archive.CommandRegistry;
import archive.ShellCommand;
import archive.XslLoader;
import arc.network.HostAddress;
import archive.ProductInfo;
import arc.shell.ExUnknownCommand;
import arc.shell.Shell;

import java.io.Console;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Execute {

	public static void main(String[] args) {

		// Installs Saxon as the XSLT engine before any shell creates an XslLoader.
		System.setProperty("javax.xml.transform.TransformerFactory", "net.sf.saxon.TransformerFactoryImpl");

		aterm.registerArchives();

		HostAddress.disableDnsCache();

		// A null command name makes dispatch treat args[0] as the command itself.
		Execute.dispatch(null, args);

	}

	public static void dispatch(String command_name, String[] command_args) {

		try {

			Execute execute = new Execute();
			String command = command_name;
			String[] args = command_args;

			// A named command other than exec, execute or service is prepended to its arguments,
			// so dispatch("asset.get", ["-id","5"]) becomes ["asset.get","-id","5"]; for the exec
			// names the arguments are used as given.
			if ((command != null) && !command.equals("exec") && !command.equals("execute") && !command.equals("service")) {

				if (args == null) { throw new ExInvalidArgument(
						"Missing command: usage: Execute <command> [command args]"); }

				/*
				 * Prepend the command name to its arguments.
				 */
				String[] new_args = new String[args.length + 1];
				int i = 0;
				new_args[i++] = command;

				for (String arg : args) {
					new_args[i++] = arg;
				}
				args = new_args;
			}

			if (args.length <= 0) { throw new ExInvalidArgument(
					"Execute expects the name of the command followed by any command arguments, if required"); }

			// Sessions are not reused unless a logoff entry later switches reuse on, and service
			// descriptions stay off until a help command with an argument asks for them.
			RemoteServer.setReuseSession(false);

			RemoteServer.setDescribeServices(false);

			// Carried across the whole chain so that only the first server command opens a
			// session.
			ServerConnection connection = null;

			// defaults
			String ptoken = null;
			// Set by a -token entry and kept for every later entry, though they only take effect
			// when executeCommand opens the session.
			String papp = null;

			/*
			 * Split the arguments into commands separated by ';'.
			 */
			List<CommandEntry> command_chain = new ArrayList<CommandEntry>();
			{
				// Splits the arguments into a chain: ["a","x",";","b"] yields a with ["x"] and b
				// with null, and a command followed directly by ";" or by nothing gets null
				// arguments.
				int index = 0;
				while (index < args.length) {
					String nativ_command = args[index++];
					int base_index = index;
					String[] nativ_args;
					if (index < args.length) {
						// Scans forward to the next ";" or to the end; the index++ below then
						// steps past that separator.
						while ((index < args.length) && (!args[index].equals(";"))) {
							index++;
						}
						nativ_args = (base_index == index) ? null : Util.subArray(args, base_index, index);
						CommandEntry entry = new CommandEntry(nativ_command, nativ_args);
						command_chain.add(entry);
					} else {
						command_chain.add(new CommandEntry(nativ_command, null));
					}
					// skip the ';' separator
					index++;
				}
			}

			for (CommandEntry entry : command_chain) {
				String nativ_command = entry.name;
				String[] nativ_args = entry.args;

				// --- checks for token/app args in command chain
				if (nativ_command.equals("-token")) {

					// Accepts "-token <tok> <cmd> ..." (skip 2) or "-token <tok> -app <app> <cmd>
					// ..." (skip 4); for ["T","-app","A","asset.get","-id","1"] nb is 6, skip is 4
					// and the command keeps ["-id","1"].
					int nb = Util.count(nativ_args);
					if (nb <= 0) {
						throw new ExInvalidArgument("-token option missing token");
					}

					int skip = 2;
					ptoken = nativ_args[0];
					if (nb < 2) {
						throw new ExInvalidArgument(
								"Execute expects the name of the command followed by any command arguments, if required");
					}
					nativ_command = nativ_args[1];
					if (nativ_command.equals("-app")) {
						if (nb < 3) {
							throw new ExInvalidArgument("-app option missing application");
						}
						papp = nativ_args[2];
						skip++;

						if (nb < 4) {
							throw new ExInvalidArgument(
									"Execute expects the name of the command followed by any command arguments, if required");
						}
						nativ_command = nativ_args[3];
						skip++;
					}
					// When nothing follows the consumed tokens the command gets null arguments,
					// matching the chain splitter.
					if (nb == skip) {
						nativ_args = null;
					} else {
						nativ_args = Util.subArray(nativ_args, skip, nativ_args.length);
					}
				}

				if (nativ_command.equals("-help")) {
					PrintStream out = System.out;
					out.println("Usage:");
					out.println();
					out.println("  Execute <command> [<command args>]");
					out.println();
					continue;
				}

				// --- run command
				if (nativ_command.equals("version")) {
					System.out.println(ProductInfo.getInstance().getProperty("version"));
					continue;
				}

				// With no arguments nogui starts the interactive console; otherwise it drops the
				// word nogui and runs the rest as an ordinary command below.
				if (nativ_command.equals("nogui")) {
					int nb = Util.count(nativ_args);
					if (nb <= 0) {
						runConsole();
						continue;
					} else {
						nativ_command = nativ_args[0];
						nativ_args = Util.subArray(nativ_args, 1, nativ_args.length);
					}
				} else if ("logon".equals(nativ_command)) {
					/*
					 * handle logon/logoff
					 */
					String[] nargs = nativ_args;
					String ncmd = nativ_command;
					// Logon opens its own connection from the default configuration and does not
					// set connection, so later entries still open their own session.
					Configuration cfg = Configuration.loadDefault();
					ServerConnection cxn = Execute.connect(cfg);
					Shell shell = new Shell(System.out);
					(new LogonCommand(new SessionAdapter(cxn))).execute(shell, ncmd, nargs, shell.out);
					continue;
				} else if ("logoff".equals(nativ_command)) {
					/*
					 * handle logon/logoff
					 */
					String[] nargs = nativ_args;
					String ncmd = nativ_command;
					// Turns session reuse on for the rest of the process; if openSession yields no
					// connection because the stored session is invalid, logoff is skipped.
					RemoteServer.setReuseSession(true);
					ServerConnection cxn = Execute.openSession(false);
					if (cxn == null) {
						continue;
					}
					Shell shell = new Shell(System.out);
					(new LogoffCommand(new SessionAdapter(cxn))).execute(shell, ncmd, nargs, shell.out);
					continue;
				}

				// A null result, when no session could be acquired, makes the next entry try
				// again.
				connection = execute.executeCommand(connection, ptoken, papp, nativ_command, nativ_args);
			}

		} catch (ExAuthenticationFailure ex) {
			// Exit codes let scripts tell authentication failures (2) from invalid sessions (3)
			// and other errors (1).
			System.exit(2);
		} catch (ExSessionInvalid ex) {
			System.exit(3);
		} catch (Throwable e) {
			e.printStackTrace();
			System.exit(1);
		}

		System.exit(0);

	}

	/**
	 * Wraps standard output with UTF-8 encoding and auto-flush, falling back to plain System.out
	 * with a warning if the encoding cannot be set up.
	 */
	private static PrintStream createUtf8Output() {
		try {
			return new PrintStream(System.out, true, "UTF-8");
		} catch (Throwable t) {
			System.out.println("WARNING: could not create output stream: " + t.getMessage());
			return System.out;
		}
	}

	/**
	 * Interactive loop: needs a real console, logs on with prompts if needed, then evaluates each
	 * line as a shell script until exit, quit or end of input, and disconnects in every case.
	 */
	private static void runConsole() {

		Console console = System.console();
		if (console == null) {
			System.err.println("aterm: cannot access console");
			return;
		}

		ServerConnection cxn = acquireSession(console, true);
		if (cxn == null) {
			return;
		}

		try {

			RemoteServer server = TextUtil.getServer(cxn);

			String serverIdentifier = null;
			try {
				// If the address cannot be formatted the identifier stays null and the prompt is
				// just "aterm> "; otherwise it reads like "[host:port] aterm> ".
				serverIdentifier = String.format("%s:%s", server.getAddress().toString(), server.getPort());
			} catch (Throwable t) {

			}

			PrintStream out = createUtf8Output();
			Shell shell = new Shell(out);
			shell.context = new XslLoader();
			configureShell(shell, server, cxn);

			String line = null;
			while ((line = console.readLine("%s%s> ", serverIdentifier != null ? String.format("[%s] ", serverIdentifier)
					: "", "aterm")) != null) {
				if (line.trim().equalsIgnoreCase("exit") || line.trim().equalsIgnoreCase("quit")) {
					break;
				}
				try {
					// An error in one line is printed and the loop goes on to read the next.
					shell.evalScript(line);
				} catch (Throwable t) {
					console.printf("error: %s\n", t.getMessage());
				}
			}

		} finally {
			cxn.disconnectQuietly();
		}
	}

	/**
	 * Add commands to the shell: the client commands, the server commands and
	 * the srefresh command.
	 */
	private static void configureShell(Shell shell, RemoteServer server, ServerConnection cxn) {

		// Builds a fresh command set bound to this connection, adds the client commands, all
		// server commands and srefresh, then replaces every command the shell had.
		ShellCommandSet shell2 = ShellCommandSet.create(cxn);
		shell2.registerCommands();
		shell2.registerServerCommands(server, cxn, null);
		shell2.addCommand("srefresh", new AssetQueryCommand(server, cxn));

		CommandRegistry registry = shell2.commands;
		shell.clearCommands();
		shell.registerCommands(registry.getCommands());
	}

	/**
	 * Gets a connection in stages: configuration, then a stored session id, then console prompts
	 * for host, port and transport, then console prompts for credentials until logon succeeds.
	 * With tryLogonIfUnauthenticated false it returns as soon as the configured connection exists,
	 * leaving authentication to a token. When prompts are needed but console is null it throws
	 * AssertionError.
	 */
	private static ServerConnection acquireSession(Console console, boolean tryLogonIfUnauthenticated) {

		Configuration cfg = null;
		// A configuration failure is only reported; the method then falls back to prompting for
		// the server.
		try {
			cfg = Configuration.load(false);
		} catch (Throwable e) {
			if (console == null) {
				System.err.println("Configuration (file) issue: " + e.getMessage());
			} else {
				console.printf("config error: %s\n", e.getMessage());
			}
		}

		String domain = null;
		String user = null;
		String password = null;

		ServerConnection cxn = null;

		if (cfg != null) {
			try {
				domain = cfg.getDomain();
				user = cfg.getUser();
				password = cfg.getPassword();

				cxn = connect(cfg);
				if (!tryLogonIfUnauthenticated) {
					return cxn;
				}

				if ((cxn != null) && !cxn.hasSession()) {
					// The mf.sid system property takes precedence over the session id file.
					String sid = System.getProperty("mf.sid");
					if (sid == null) {
						sid = cfg.readSidFile();
					}
					if (sid != null) {
						cxn.logonWithSessionId(sid);
					}
				}
			} catch (Throwable e) {

				if (console == null) {
					System.out.println("error: " + e.getMessage());
				} else {
					console.printf("error: %s\n", e.getMessage());
				}
				// Any failure while connecting from configuration ends the attempt with null
				// rather than falling back to prompts.
				return null;
			}
		}

		if (cxn == null) {
			if (console == null) {
				throw new AssertionError("Interactive console disabled");
			}
			boolean retry = true;
			while (retry) {
				String host = null;
				while (Util.isEmpty(host)) {
					host = console.readLine("%s", "Host [localhost]: ");
					if (Util.isEmpty(host)) {
						host = "localhost";
					}
				}

				// A blank answer means 80; a non-numeric answer prints the parse error and a value
				// of zero or less is rejected, and both ask again.
				int port = 0;
				String s = null;
				while (Util.isEmpty(s)) {
					s = console.readLine("%s", "Port [80]: ");
					try {

						if (Util.isEmpty(s)) {
							s = "80";
						}

						port = Integer.parseInt(s);
						if (port <= 0) {
							console.printf("error: port number must be in range [1..65536]\n");
							s = null;
						}

					} catch (Throwable e) {
						console.printf("%s\n", e.getMessage());
						s = null;
					}
				}

				String defaultTransport;
				// Port 443 defaults to https and every other port, 8443 included, to http; the
				// user may still type another transport, and only "https" in any case selects
				// HTTPS.
				switch (port) {
				case 80:
					defaultTransport = "http";
					break;
				case 443:
					defaultTransport = "https";
					break;
				default:
					defaultTransport = "http";
				}

				String transport;
				if (Util.isEmpty(transport = console.readLine("%s [%s]: ", "Transport", defaultTransport))) {
					transport = defaultTransport;
				}

				boolean useHTTPS = false;
				if (transport.equalsIgnoreCase("https")) {
					useHTTPS = true;
				}

				RemoteServer server = new RemoteServer(host, port, true, useHTTPS);

				// Prompts for the whole server description again until a connection succeeds.
				try {
					cxn = server.connect();
					retry = false;
				} catch (Throwable e) {
					console.printf("error: %s\n", e.getMessage());
				}
			}
		}

		if ((cxn != null) && !cxn.hasSession()) {
			if (console == null) {
				throw new AssertionError("Interactive console disabled");
			}

			boolean retry = true;
			while (retry) {

				// Values from configuration are used first; empty answers are asked again, and end
				// of input aborts with AssertionError.
				while (Util.isEmpty(domain)) {
					domain = console.readLine("%s", "Domain: ");
					if (domain == null) {
						throw new AssertionError("No domain supplied");
					}
				}

				while (Util.isEmpty(user)) {
					user = console.readLine("%s", "User: ");
					if (user == null) {
						throw new AssertionError("No user supplied");
					}
				}

				while (Util.isEmpty(password)) {
					char[] pwd = console.readPassword("%s", "Password: ");
					if (pwd != null) {
						password = new String(pwd);
					}
					// Overwrites the typed characters once they have been copied into the String.
					Arrays.fill(pwd, ' ');
				}

				try {
					cxn.logon(domain, user, password);
					// Compression is switched on only after a successful interactive logon on this
					// path.
					cxn.setCompressed(true);
					return cxn;
				} catch (Throwable e) {
					console.printf("error: %s\n", e.getMessage());
					// After a failed logon all three values are cleared so the next round prompts
					// for every field.
					domain = null;
					user = null;
					password = null;
				}
			}

		}

		return cxn;
	}

	/**
	 * Runs one command on a fresh shell that writes UTF-8 to standard output, opening the session
	 * first if cxn is null. With a token, logon prompts are skipped and an AuthTicket for the
	 * token and app becomes the token provider. The command table is loaded for the command name,
	 * and a name it does not know is retried as a script against the full table. The returned
	 * connection is meant to be passed back in for the next command.
	 */
	private ServerConnection executeCommand(ServerConnection cxn, String ptoken, String papp, String nativ_command,
			String[] nativ_args)
			throws Throwable {

		/*
		 * Open a session on first use.
		 */
		if (cxn == null) {
			cxn = acquireSession(System.console(), ptoken == null);
			if (cxn == null) {
				return null;
			}

			if (ptoken != null) {
				cxn.tokenProvider = new AuthTicket(papp, ptoken);
			}
		}
		/*
		 * Command execution
		 */
		final PrintStream out = new PrintStream(System.out, true, "UTF-8");
		MultiPrintStream stream2 = new MultiPrintStream(out);
		CommandRegistry registry = null;

		Shell shell = new Shell(stream2);
		shell.context = new XslLoader();

		String commandName = nativ_command;

		// "help x" describes and loads only service x, while bare "help" and "source" load the
		// full command table.
		if (nativ_command.equalsIgnoreCase("help")) {

			if (nativ_args != null && nativ_args.length > 0) {
				commandName = nativ_args[0];
				RemoteServer.setDescribeServices(true);
			} else {
				commandName = null;
			}

			RemoteServer server = TextUtil.getServer(cxn);
			server.loadServices(cxn, commandName, true);

		} else if (nativ_command.equalsIgnoreCase("source")) {
			commandName = null;
		}

		registry = getCommandTable(cxn, commandName);
		shell.registerCommands(registry.getCommands());

		ShellCommand command = null;
		try {
			command = registry.getCommand(nativ_command);
		} catch (ExUnknownCommand e) {
		}

		// Clears the cached services and reloads every command before evaluating, so a name
		// unknown to the narrowed table can still resolve as a full script.
		if (command == null) {
			/*
			 * Not a known command: refresh the server's services, reload the
			 * commands and evaluate the command line as a script.
			 */
			RemoteServer server = TextUtil.getServer(cxn);
			server.clearServices();

			registry = getCommandTable(cxn, null);
			shell.clearCommands();
			shell.registerCommands(registry.getCommands());

			String script = nativ_command;
			if (nativ_args != null) {
				for (String nativ_arg : nativ_args) {
					// Arguments with a space are quoted and escaped: command x with ["a b","c"]
					// becomes x "a b" c, while other whitespace is not quoted.
					if (nativ_arg.indexOf(' ') == -1) {
						script += " " + nativ_arg;
					} else {
						script += " \"" + Util.escape(nativ_arg) + "\"";
					}
				}
			}
			shell.evalScript(script);
		} else {
			command.execute(shell, nativ_command, nativ_args, shell.out);
		}

		return cxn;
	}

	/**
	 * Loads the client commands and passes command to registerServerCommands; callers pass null
	 * where every server command is needed.
	 */
	private static CommandRegistry getCommandTable(ServerConnection cxn, String command) {
		/*
		 * Load the client commands and the server commands.
		 */
		ShellCommandSet shell2 = ShellCommandSet.create(cxn);
		shell2.registerCommands();
		shell2.registerServerCommands(TextUtil.getServer(cxn), cxn, command);
		return shell2.commands;
	}

	/**
	 * Any failure of server.ping counts as a dead session.
	 */
	private static boolean isSessionAlive(ServerConnection cxn) {
		try {
			/*
			 * Ping the server to check the session is still alive.
			 */
			cxn.execute("server.ping", null, null, null);
			return true;
		} catch (Throwable e) {
			return false;
		}
	}

	/**
	 * Reuses the session id from mf.sid or the id file, returns null if the server rejects it as
	 * invalid, and re-authenticates only when configuration holds session credentials and a ping
	 * fails. Without a stored id the connection is returned unauthenticated. Any failure escapes
	 * unchecked through rethrow.
	 */
	private static ServerConnection openSession(boolean allowBlockingCalls) {
		try {
			Configuration cfg = Configuration.loadDefault();

			ServerConnection cxn = connect(cfg);

			Credentials cr = cfg.getSession();

			String sid = System.getProperty("mf.sid");

			if (sid == null) {
				sid = cfg.readSidFile();
			}

			boolean retry_auth = false;

			if (sid != null) {
				try {
					cxn.logonWithSessionId(sid);

					if (cr != null) {
						retry_auth = !isSessionAlive(cxn);
					} else {
						retry_auth = false;
					}
				} catch (ExSessionInvalid e) {
					return null;
				}
			}

			if (retry_auth) {
				boolean retry = true;
				boolean appRejected = false;

				while (retry) {

					String domain = cfg.getDomain();
					String user = cfg.getUser();
					String password = cfg.getPassword();
					// After a token is rejected once, later rounds use domain, user and password
					// instead.
					String app = appRejected ? null : cfg.getToken();
					if ((app == null) && ((domain == null) || (user == null) || (password == null))) {
						Console console = System.console();
						if (console == null) {
							// Without a console, missing credentials cannot be prompted for, so
							// authentication stops here.
							throw new Exception(
									"No authentication credentials provided. Specify either [mf.domain,mf.user,mf.password] or credentials in configuration specified by [mf.cfg]");
						}

						while (Util.isEmpty(domain)) {
							domain = console.readLine("%s", "Domain: ");
							if (domain == null) {
								throw new AssertionError("No domain supplied");
							}
						}

						while (Util.isEmpty(user)) {
							user = console.readLine("%s", "User: ");
							if (user == null) {
								throw new AssertionError("No user supplied");
							}
						}

						while (Util.isEmpty(password)) {
							char[] pwd = console.readPassword("%s", "Password: ");
							if (pwd != null) {
								password = new String(pwd);
							}
							Arrays.fill(pwd, ' ');
						}
					}

					try {
						String sess;
						if (app == null) {
							sess = cxn.logon(domain, user, password);
						} else {
							sess = cxn.logonWithApp(cfg.getTokenApp(), app);
						}
						// The new session id is saved so later runs can reuse it through the id
						// file.
						cfg.writeSidFile(sess);

						cxn.logonWithSessionId(sess);
						retry = false;
					} catch (Throwable e) {
						Console console = System.console();
						if (console == null) {
							// Without a console a failed logon cannot be retried, so the error
							// propagates; with one, the stored password is reset and the loop
							// prompts again.
							throw e;
						}
						cfg.resetPassword(null);
						if (app != null) {
							appRejected = true;
						}

						console.printf("error: %s\n", e.getMessage());
					}
				}
			}
			return cxn;
		} catch (Throwable t) {
			// Lets checked exceptions leave a method that declares none, unwrapped.
			throw rethrow(t);
		}
	}

	/**
	 * Connects to the server described by the configuration.
	 */
	private static ServerConnection connect(Configuration cfg) {
		return RemoteServer.openSession(cfg, true);
	}

	/**
	 * Configure the shell with the client and server commands.
	 */
	public static void prepareShell(Shell shell, RemoteServer server, ServerConnection cxn) {
		configureShell(shell, server, cxn);
	}

	/**
	 * Rethrows any exception without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is erased at runtime, so the original exception is thrown as is; the
		// RuntimeException return type lets callers write "throw rethrow(t)" so the compiler sees
		// the path end.
		throw (T) thrown;
	}

}
