/*
 * Logs in through Session, either with domain, user and password or with a token and optional app.
 * When no token is given it needs domain and user, and reads the password from the console if no
 * third value is supplied. The resulting session id is both printed and returned.
 */
package archive;

import arc.shell.Shell;

import java.io.Console;
import java.io.PrintStream;
import java.util.Arrays;

import lombok.SneakyThrows;

public final class LogonCommand implements ShellCommand {
	private Session session;
	
	public LogonCommand(Session session) {
		this.session = session;
	}
	
	@Override
	public final void printHelp(PrintStream out) {
		out.println("logon: ");
		out.println("	synopsis:");
		out.println("		Logs in with the specified credentials, with either:");
		out.println("		  logon <domain> <user> [<password>]");
		out.println("		  logon [-app <app>] -token <token>");
		out.println();
		out.println("	arguments:");
		out.println("		<domain>    Domain for authentication.");
		out.println("		<user>      Username for authentication.");
		out.println("		<password>  Password for the given user.");
		out.println();
		out.println("	arguments:");
		out.println("		<app>       Token application.");
		out.println("		<token>     Token based authentication.");

	}
	
	@Override
	@SneakyThrows
	public final String execute(Shell shell,String path,String[] args,PrintStream out) {
		CommandSpec spec;
		CommandArgs parsed;
		String token;
		String app;
		String domain;
		String user;
		String password;
		String sessionID;
		
		spec = new CommandSpec(path,0,3,Util.asList(new String[] {"app","token"}));
		parsed = spec.parse(args);
		
		app = domain = user = password = null;
		
		// A -token option selects token login, and any positional values are then ignored.
		if ((token = parsed.getOption("token")) == null) {
			// Fewer than two positional values cannot name both domain and user, so the command
			// fails.
			if (parsed.size() < 2) {
				throw new Exception("Must specify domain and user");
			}
			
			domain = parsed.values[0];
			user   = parsed.values[1];
			
			if (parsed.size() == 2) {
				Console console;
				char[] chars;
				
				console = System.console();
				// System.console() is null when the shell has no interactive console, for example
				// when input is piped.
				if (console == null) {
					throw new Exception("No password supplied and cannot access console");
				}
				
				if ((chars = console.readPassword("%s","Password: ")) == null) {
					throw new Exception("No password supplied");
				}
				else {
					password = new String(chars);
					// The char buffer is blanked after copying, although the String copy still
					// holds the password.
					Arrays.fill(chars,' ');
				}
			}
			else {
				password = parsed.values[2];
			}
		}
		else {
			app = parsed.getOption("app");
		}
		
		if (token == null) {
			sessionID = this.session.login(domain,user,password);
		}
		else {
			// app may be null here when -app was omitted.
			sessionID = this.session.loginWithToken(app, token);
		}
		
		out.println(sessionID);
		return sessionID;
	}
}
