/*
 * Assembles the shell's command registry around one server connection. create derives a virtual
 * file system, a session adapter and a task runner from the connection and takes the trust and
 * identity stores from TextUtil, then hands them to the constructor. registerCommands and
 * registerServerCommands then fill the public registry, each returning this so calls can be
 * chained. Built-in commands receive the stored dependency they act on, while each server service
 * is wrapped as a command bound to the stored connection.
 */
package archive;

import arc.mf.aterm.Vfs;
import arc.mf.client.RemoteServer;
import arc.shell.ExecCmd;
import arc.shell.test.TestCmd;

import java.util.Collection;
import java.util.HashMap;

public final class ShellCommandSet {

	
	
	/** Command registry. */
	public final CommandRegistry commands = new CommandRegistry();

	
	//*****************************************************************************************************************
	//** constructono*****************************************************************************************************************

	
	public static ShellCommandSet create(ServerConnection con)
	{
		Vfs x_vfs = new Vfs(con);
		TrustStoreManager trusts = TextUtil.getTrustStore();
		KeyStoreIdentities identities = TextUtil.getIdentityStore();
		Session sessions = new SessionAdapter(con);
		// The same task runner later serves as the AssetExporter handed to ping, import, download
		// and asset-io-perf.
		TaskRunner runner = new TaskRunner(con);
		return new ShellCommandSet(con, sessions, runner, x_vfs, identities, trusts);
	}
	
	/**
	 * Package-private so the dependencies can be passed in directly instead of being derived from
	 * a connection by create.
	 */
	ShellCommandSet(
		Connection connection,
		Session sessions,
		AssetExporter assets,
		Vfs vfs,
		KeyStoreIdentities identities,
		TrustStoreManager trusts)
	{
		super();
		connection_ = connection;
		sessions_ = sessions;
		assets_ = assets;
		vfs_ = vfs;
		identities_ = identities;
		trusts_ = trusts;
	}

	
	
	//*****************************************************************************************************************
	//** registration*****************************************************************************************************************

	
	
	/**
	 * Register single command.
	 */
	public final ShellCommandSet addCommand(
				String name,
				ShellCommand cmd)
	{
		// Returns this so single registrations can be chained with the other registration methods.
		commands.register(name, cmd);
		return this;
	}
		
	/**
	 * Register many commands.
	 */
	public final ShellCommandSet registerCommands()
	{
		// Commands in this group take no constructor arguments, so they are gathered in a map
		// keyed by command name and handed to the registry in one registerAll call.
		HashMap<String, ShellCommand> xml_cmds = new HashMap<String, ShellCommand>();
		xml_cmds.put("xnew", new XNewCommand());
		xml_cmds.put("xvalue", new XValueCommand());
		xml_cmds.put("xvalues", new XValuesCommand());
		xml_cmds.put("xelement", new XElementCommand());
		xml_cmds.put("xelements", new XElementsCommand());		
		xml_cmds.put("xcount", new XmlCountCommand());
		xml_cmds.put("xexists", new XExistsCommand());
		xml_cmds.put("xadd", new XmlAddCommand());
		xml_cmds.put("xremove", new XRemoveCommand());
		xml_cmds.put("xset", new XSetCommand());
		xml_cmds.put("xmerge", new XmergeCommand());
		xml_cmds.put("xmin", new XMinCommand());
		xml_cmds.put("xmax", new XmaxCommand());
		xml_cmds.put("xsafe", new XSafeCommand());
		xml_cmds.put("xwrite", new XWriteCommand());
		xml_cmds.put("xread", new XReadCommand());
		xml_cmds.put("xtoshell", new XToShellCommand());
		xml_cmds.put("xdisplay", new XmlDisplayCommand());
		xml_cmds.put("ssafe", new SafeStringCommand());
		xml_cmds.put("tsafe", new TSafeCommand());
		xml_cmds.put("exec", new ExecCmd());
		xml_cmds.put("export", new ExportCommand());
		xml_cmds.put("source", new SourceCommand());
		xml_cmds.put("xslt", new XsltCommand());
		xml_cmds.put("sleep", new SleepCommand());
		xml_cmds.put("varsub", new VarSubCommand());
		xml_cmds.put("try", new TryCommand());
		xml_cmds.put("test", new TestCmd());
		xml_cmds.put("fail", new FailCommand());
		commands.registerAll(xml_cmds);

		// From here each command is built with the stored dependency it works on: the file system
		// for namespace and listing commands, the connection for asset reads and peers, the
		// sessions for logon, logoff and reconnect.
		addCommand("cd", new ChangeNamespaceCommand(vfs_));
		addCommand("ccd", new ChangeCollectionCommand(vfs_));
		addCommand("cwd", new CwdCommand(vfs_));
		addCommand("ls", new ListCommand(vfs_));
		addCommand("pwd", new HelpPwdCommand(vfs_));
		addCommand("mkns", new MakeNamespaceCommand(vfs_));
		addCommand("cat", new AssetCatCommand(connection_));
		addCommand("xcat", new XcatCommand(connection_));
		addCommand("ping", new PingCommand(assets_));
		addCommand("aopen", new AOpenCommand(connection_));
		addCommand("logon", new LogonCommand(sessions_));
		addCommand("logoff", new LogoffCommand(sessions_));
		addCommand("reconnect", new ReconnectCommand(sessions_));
		addCommand("peer", new PeerCommand(connection_));
		addCommand("import", new ImportCommand(assets_));
		addCommand("download", new DownloadCommand(assets_));
		addCommand("asset-io-perf", new AssetIoPerfCommand(assets_));
		addCommand("time", new TimeCommand());
		addCommand("version", new VersionCommand());
		// The help command is given the registry object itself, the same one that the calls after
		// it keep adding to.
		addCommand("help", new HelpCommand(commands));
		
		// Identity commands share the identity store; the server-trust one also gets the
		// connection so it can reach the server.
		addCommand("identity-list", new IdentityListCommand(identities_));
		addCommand("identity-describe", new IdentityDescribeCommand(identities_));
		addCommand("identity-import", new IdentityImportCommand(identities_));
		addCommand("identity-remove", new IdentityRemoveCommand(identities_));
		addCommand("identity-trust-in-server", new IdentityServerTrustCommand(identities_, connection_));
		
		// Trust commands share the trust store in the same way, with only trust-server also taking
		// the connection.
		addCommand("trust-list", new TrustListCommand(trusts_));
		addCommand("trust-describe", new TrustDescribeCommand(trusts_));
		addCommand("trust-import", new TrustImportCommand(trusts_));
		addCommand("trust-remove", new TrustRemoveCommand(trusts_));
		addCommand("trust-server", new TrustServerCommand(trusts_, connection_));
		return this;
	}

	/**
	 * Add commands exported by a server.
	 * 
	 * @param con If not null - attach to con.
	 * @param aux Passed on when attaching to con.
	 */
	public final ShellCommandSet registerServerCommands(RemoteServer s, ServerConnection con, String aux)
	{
		// The flag is static, so it applies to every RemoteServer and stays set after this method
		// returns.
		RemoteServer.setDescribeServices(true);
		try {
			// With a null con no loading happens, and only the services s already holds are
			// registered.
			if(con != null) {
				s.loadServices(con, aux, false);
			}
			for(CommandInfo ci : (Collection<CommandInfo>) s.getServices()) {
				// Each service is bound to this set's own connection, not to the con argument, and
				// registered under the name the server reports.
				ServerServiceCommand oc = new ServerServiceCommand(connection_, ci);
				commands.register(ci.name, oc);
			}
		} catch (Throwable t) {
			// Any failure, including errors, is handed to Util.wrap and its result thrown, so
			// services registered before the failure remain in the registry.
			throw Util.wrap(t);
		}
		return this;

	} 
	
	//*****************************************************************************************************************
	//** members*****************************************************************************************************************
	private final Connection connection_;
	/** Session authentication manager. */
	private final Session sessions_;
	/** Asset manipulation functions. */
	private final AssetExporter assets_;
	/** Client-side virtual file system. */
	private final Vfs vfs_;
	/** To see/add/delete identities. */
	private final KeyStoreIdentities identities_;
	/** To see/add/delete trusted server certificates. */
	private final TrustStoreManager trusts_;
	
}
