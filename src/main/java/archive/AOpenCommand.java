/*
 * Implements the aopen shell command. It checks the arguments and desktop support, then asks the
 * server for the asset's description and downloads the asset's content into a file in the system
 * temporary directory. Finally it hands that file to the client desktop's default application. The
 * same asset.get request text is sent twice: once to read metadata and once with a file sink to
 * fetch the content.
 */
package archive;

import arc.shell.Shell;

import java.awt.Desktop;
import java.io.File;
import java.io.PrintStream;

public final class AOpenCommand implements ShellCommand {

	/**
	 * Static, so it is shared by every instance; it is resolved from java.io.tmpdir on first use.
	 */
	private static File tempDir;

	private Connection connection;

	public AOpenCommand(Connection connection) {
		this.connection = connection;
	}

	@Override
	public final void printHelp(PrintStream out) {
		out.println("aopen: ");
		out.println("\tsynopsis:");
		out.println("\t\tDownloads the given content, and opens using the default application - on the client.");
		out.println();
		out.println("\tusage:");
		out.println("\t\taopen [-v <version>] <id>");
		out.println();
		out.println("\targuments:");
		out.println("\t\tid        The identifier of an asset.");
	}

	@Override
	public final String execute(Shell shell, String cmd, String[] args, PrintStream out) {
		try {
			int numArgs = Util.count(args);
			// Accepts one argument (the id) or three (-v, the version, the id); for example,
			// 'aopen -v 3' with two arguments fails here.
			if (numArgs != 1 && numArgs != 3) {
				throw new Exception("Invalid usage: expected 'aopen [-v <version>] <id>'");
			}
			if (!Desktop.isDesktopSupported()) {
				throw new Exception("The client operating system (" + System.getProperty("os.name") + ") does not support opening an asset.");
			}
			// Version "0" is sent when no -v option is given.
			String version = "0";
			String id = null;
			if (args.length == 3) {
				if (!args[0].equals("-v")) {
					throw new Exception("Invalid usage: expected 'open [-v <version>] <id>'");
				}
				version = args[1];
				id = args[2];
			} else {
				id = args[0];
			}
			// The pooled writer is released in the finally block, so it goes back to the pool even
			// when a request or the open fails.
			XmlSource w = WriterPool.acquire();
			try {
				w.add("id", new String[] { "version", version }, id);
				/*
				 * get asset info
				 */
				XmlElement info = connection.execute(null, "asset.get", w.toText(), null, null, null);
				XmlElement assetInfo = info;
				// The lookup is not mandatory, so an asset without content yields null here and is
				// reported instead of failing later.
				XmlElement assetContentInfo = info.selectElement("asset/content", false);
				if (assetContentInfo == null) {
					throw new Exception("The asset (id) " + id + " does not have content.");
				}
				String assetVersion = assetInfo.selectText("asset/@version");
				String extension = assetContentInfo.selectText("type/@ext");
				/*
				 * get asset content
				 */
				File outFile = createTempFile(id, assetVersion, extension);
				// Repeats the identical request, this time streaming the content into outFile
				// through the sink.
				connection.execute(null, "asset.get", w.toText(), null, new FileWriterSink(outFile), null);
				/*
				 * open file
				 */
				Desktop.getDesktop().open(outFile);
			} finally {
				WriterPool.release(w);
			}
			return null;
		} catch (Throwable t) {
			// Checked exceptions escape unwrapped even though execute declares none.
			throw rethrow(t);
		}
	}

	private File createTempFile(String assetId, String version, String extension) {
		if (tempDir == null) {
			tempDir = new File(System.getProperty("java.io.tmpdir"));
		}
		StringBuilder sb = new StringBuilder();
		sb.append("asset").append("-").append(assetId).append("-").append(version);
		if (extension != null) {
			sb.append(".").append(extension);
		}
		return new File(tempDir, sb.toString());
	}

	// Rethrows any throwable, checked or not, without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
