/*
 * Runs an interactive terminal session. It evaluates each command line in the shell and turns
 * failures into readable messages. On every connection it rebuilds the shell's command set, and it
 * reacts to disconnects, logging configuration changes and busy signals from calls. It registers
 * itself with the session manager and log settings at construction, and onConnected must run
 * initShell before accepts or getCompletions can use the command registry. Command evaluation is
 * serialized by locking on the instance.
 */
package archive;

import arc.mf.aterm.Vfs;
import arc.mf.aterm.aterm;
import arc.mf.client.ConnectionSecurityStatus;
import arc.mf.client.ServerClient;
import arc.shell.Shell;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.awt.Component;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;

import javax.swing.SwingUtilities;

public final class ConsoleSession implements CompletionSource, ConfigChangeListener, ArchiveMarker, SessionListener {
	/**
	 * Set after the first connection, so aterm.tcl from the configuration location is evaluated at
	 * most once per instance rather than on every reconnect.
	 */
	private boolean tclLoaded = false;
	private CommandRegistry commands;

	public Terminal terminal = null;
	public Shell shell = null;

	public ConsoleSession() {
		SessionManager.addListener(this);
		LogSettings.addListener(this);
	}

	@Override
	public final boolean accepts(String cmd) {
		// Only one script evaluates at a time, and the flush happens before the lock is released.
		synchronized (this) {
			try {
				shell.evalScript(cmd);
			} catch (ServerClient.ExServer e) {
				String message = e.getMessage();
				// For service errors, the server's message is cut at the first "\nContext:\n"
				// marker and only the text before it is printed; other server errors print in
				// full.
				if (e.exceptionClassName().equals("arc.mf.server.Services$ExServiceError")) {
					int ci = message.indexOf("\nContext:\n");
					if (ci != -1) {
						message = message.substring(0, ci);
					}
				}
				shell.out.println("error: " + message);
			} catch (ServerClient.ExIO e) {
				shell.out.println("error: Communication error with server. Please try reconnecting.");
			} catch (Throwable t) {
				// evalScript declares nothing, so its checked failures are told apart here.
				if (t instanceof Shell.ExSyntax) {
					Shell.ExSyntax e = (Shell.ExSyntax) t;
					shell.out.println("argument(s) syntax error: " + e.getContext());
					shell.out.println("  at: " + Shell.ExSyntax.truncate(e.getDetail(), e.getPosition()));
				} else if (t instanceof InterruptedException) {
					shell.out.println("operation interrupted");
				} else {
					String message = t.getMessage();
					// A non-empty message prints with its class name plus one "->" line per
					// chained cause; a null or empty message prints the full stack trace instead.
					if (message != null && message.length() != 0) {
						shell.out.println("error: [" + t.getClass().getName() + "]: " + message);
						Throwable tc = t.getCause();
						while (tc != null) {
							shell.out.println("    -> [" + tc.getClass().getName() + "]: " + (tc.getMessage() == null ? "" : tc.getMessage()));
							tc = tc.getCause();
						}
					} else {
						t.printStackTrace(shell.out);
					}
				}
			}
			shell.out.flush();
		}
		// clone is evaluated like any other command above, but false is reported to the caller.
		if (cmd.equals("clone")) {
			return false;
		}
		return true;
	}

	void initShell() {
		SessionManagerAdapter adapter = new SessionManagerAdapter(terminal);
		Vfs vfs = new Vfs(adapter);
		KeyStoreIdentities ids = TextUtil.getIdentityStore();
		TrustStoreManager tsm = TextUtil.getTrustStore();
		ShellCommandSet shell2 = new ShellCommandSet(adapter, adapter, adapter, vfs, ids, tsm);
		shell2.registerCommands();
		shell2.registerServerCommands(SessionManager.getServer(), null, null);
		shell2.commands.register("clear", new ClearCommand(terminal));
		shell2.commands.register("display", new DisplayCommand(terminal));
		shell2.commands.register("logging", new LoggingCommand(this));
		shell2.addCommand("srefresh", new RefreshCommand(this, (byte) 0));
		commands = shell2.commands;
		// The shell's previous command table is cleared and replaced, so commands from an earlier
		// connection do not carry over.
		shell.clearCommands();
		shell.registerCommands(commands.getCommands());
	}

	@Override
	public final void onCallStarted(Component requester) {
		if (requester != null) {
			// The requester's root window must be a BusyFrame, or this cast throws.
			BusyFrame busyFrame = (BusyFrame) SwingUtilities.getRoot(requester);
			busyFrame.showBusy();
		}
	}

	@Override
	public final void onCallEnded(Component requester) {
		if (requester != null) {
			BusyFrame busyFrame = (BusyFrame) SwingUtilities.getRoot(requester);
			busyFrame.hideBusy();
		}
	}

	@Override
	public final void onConnected(ServerConnection cnt, ConnectionSettings cs) throws IOException, InterruptedException, InvocationTargetException {
		cnt.addListener(this);

		TransferProgressTracker tracker = new TransferProgressTracker(this);
		cnt.monitor = tracker;

		// The command set is rebuilt before the startup script runs, so the script can use the
		// server commands.
		initShell();

		if (!tclLoaded) {
			File f = new ConfigLocation().getFile("aterm.tcl");
			if (f.exists()) {
				MetaInputStream fs = new RandomAccessFileStream(f);
				try {
					shell.evalStreamScoped(f.getAbsolutePath(), fs, false, null);
				} finally {
					fs.close();
				}
			}
			tclLoaded = true;
		}
		/*
		 * Run in the UI thread.
		 */
		Runnable r = new ConnectionStatusUpdater(this, cnt.credentials, cs);
		// invokeAndWait throws when called on the dispatch thread itself, so the updater runs
		// directly there; from any other thread this call blocks until the UI update finishes.
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
		} else {
			SwingUtilities.invokeAndWait(r);
		}
	}

	@Override
	public final void onDisconnected() {
		terminal.setTitle(aterm.getTitle());
		this.terminal.setInputStatus(null);
		this.terminal.hideProgress();
	}

	@Override
	public final void onConfigChanged() throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid, FileNotFoundException {
		File dir;
		// The directory is read only when logging is enabled; a null directory stops logging just
		// as a disabled setting does. Files are named aterm_<address>-<port>.
		if (LogSettings.isEnabled() && (dir = LogSettings.getDirectory()) != null) {
			terminal.startLogging(dir, "aterm_" + LoginDialog.getInstance().getServerAddress() + "-" + LoginDialog.getInstance().getPort());
			return;
		}
		terminal.stopLogging();
	}

	@Override
	public final Collection getCompletions(String s) {
		return CommandCompleter.complete(s, commands);
	}

	ConnectionSecurityStatus securityStatus() {
		try {
			XmlElement response = SessionManager.executeService(terminal, "network.self.describe", null);
			XmlElement service = response.selectElement("service", false);
			String ssl = service.getAttribute("ssl").formatValue(null);
			String trusted = service.getAttribute("trusted").formatValue(null);
			// parseBoolean treats any value other than "true" (ignoring case) as false.
			boolean s = Boolean.parseBoolean(ssl);
			boolean t = Boolean.parseBoolean(trusted);
			return ConnectionSecurityStatus.fromFlags(s, t);
		} catch (Throwable t) {
			return ConnectionSecurityStatus.UNKNOWN;
		}
	}
}
