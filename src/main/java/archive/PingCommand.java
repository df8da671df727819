/*
 * Implements the ping shell command. It parses the optional -cluster and -sbs flags and up to two
 * positional values, builds a Pinger from them, runs it through the exporter and prints the
 * returned XML tree.
 */
package archive;

import arc.shell.Shell;

import java.io.PrintStream;

public final class PingCommand implements ShellCommand {
	private final AssetExporter client;

	public PingCommand(AssetExporter client) {
		this.client = client;
	}

	@Override
	public final void printHelp(PrintStream out) {
		out.println("ping: ");
		out.println("\tsynopsis:");
		out.println("\t\tSends a packet of data to the server. Used to test network bandwidth.");
		out.println();
		out.println("\targuments:");
		out.println("\t\t-cluster    [optional] If -cluster option is specified, then ping to the cluster, otherwise ping the connected server only.");
		out.println("\t\t-sbs <size> [optional] If -sbs option is specified, then set the connections send-buffer-size to the specified number of KB.");
		out.println("\t\t<size>      [optional] Size of data packet to send (may be expressed as <size><unit>, where <unit> is one of [B,KB,MB,GB,TB,EB]. Defaults to zero.");
		out.println("\t\t<nbt>       [optional] The number of threads performing the ping. Each thread will send size/nbt bytes of data. Defaults to 1.");
	}

	@Override
	public final String execute(Shell shell, String cmdName, String[] cmdArgs, PrintStream out) {
		try {
			boolean isCluster = false;
			long length = 0;
			// Stays -1 when -sbs is not given and is passed to Pinger as is.
			int sendBufferSize = -1;
			int nbt = 1;
			if (cmdArgs != null) {
				// The limit counts flags and their values too, so '-cluster 10MB 4' passes but
				// '-sbs 64 10MB 4' is rejected.
				if (cmdArgs.length > 3) {
					throw new Exception("unexpected arguments");
				}
				// Counts positional values: the first is the size and the second the thread count;
				// a third, such as in '1 2 3', still advances state but matches no case.
				int state = 0;
				for (int i = 0; i < cmdArgs.length; i++) {
					String arg = cmdArgs[i];
					if (arg.equals("-cluster")) {
						isCluster = true;
						continue;
					}
					if (arg.equals("-sbs")) {
						if (i + 1 == cmdArgs.length) {
							throw new Exception("-sbs expects send buffer size in KB");
						}
						arg = cmdArgs[++i];
						try {
							// Shifting by 10 converts KB to bytes; for example, 64 becomes 65536.
							sendBufferSize = Integer.parseInt(arg) << 10;
						} catch (Throwable t) {
							throw new Exception("Invalid '-sbs' send buffer size, expected integer, found: " + arg);
						}
						continue;
					}
					switch (state) {
					case 0:
						try {
							// Accepts a unit suffix such as 10MB; a negative result is rejected
							// just below.
							length = DataSizes.parseSize(cmdArgs[i]);
						} catch (Throwable t) {
							throw new Exception("Invalid 'size' value, expected integer, found: " + cmdArgs[i]);
						}
						if (length < 0) {
							throw new Exception("Invalid 'size' value. Must be >= 0, found: " + length);
						}
						break;
					case 1:
						try {
							nbt = Integer.parseInt(cmdArgs[i]);
						} catch (Throwable t) {
							throw new Exception("Invalid number of threads ('nbt'). Expected integer, found: " + cmdArgs[i]);
						}
						if (nbt <= 0) {
							throw new Exception("Invalid number of threads ('nbt'). Must be >= 1, found: " + nbt);
						}
						break;
					}
					state++;
				}
			}
			Pinger ping = new Pinger(length, sendBufferSize, nbt, isCluster);
			// The result is cast to XmlElement, so execute must return one for a Pinger.
			XmlElement r = (XmlElement) client.execute(ping);
			TreeDumper dumper = new TreeDumper(out);
			dumper.writeTree(r);
			return null;
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	// Rethrows any throwable, checked or not, without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
