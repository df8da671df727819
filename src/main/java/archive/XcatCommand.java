/*
 * Shell command "xcat" that fetches one asset by id with asset.get, buffers the whole reply
 * stream, parses it as XML and prints the tree through TreeDumper. The XmlSource comes from
 * WriterPool and is returned in the finally block whether or not the call fails. Every failure,
 * checked or not, leaves execute unchanged through rethrowUnchecked.
 */
package archive;

import arc.shell.Shell;
import arc.xml.XmlDoc;

import java.io.PrintStream;
import java.io.StringReader;

public final class XcatCommand implements ShellCommand {

    private Connection client;

    public XcatCommand(Connection client) {
        this.client = client;
    }

    @Override
    public void printHelp(PrintStream out) {

        out.println("xcat: ");
        out.println("\tsynopsis:");
        out.println("\t\tDisplays the content of an (XML) asset using shell formatting.");
        out.println();
        out.println("\tusage:");
        out.println("\t\txcat <id>");
        out.println();
        out.println("\targuments:");
        out.println("\t\t-id  The identifier of an asset.");
    }

    @Override
    public String execute(Shell shell, String cmd, String[] args, PrintStream out) {
        try {
            // Exactly one argument, the asset id, is accepted; any other count fails before a
            // writer is acquired.
            if (Util.count(args) != 1) {
                throw new Exception("Invalid usage: expected 'cat <id>'");
            }
            XmlSource in = WriterPool.acquire();
            try {
                in.put("id", null, args[0]);
                // 1024 bytes is the starting size; StreamCopyCallback copies the full reply in
                // here before parsing.
                GrowableByteOutputStream sink = new GrowableByteOutputStream(1024);
                client.execute((ServerTarget) null, "asset.get", in.toText(), (ArchiveItem) null, new StreamCopyCallback(sink), (ExecRequest) null);
                XmlDoc doc = new XmlDoc();
                // decode turns the buffered bytes into text for the XML parser.
                doc.parse(new StringReader(sink.decode()));
                TreeDumper dumper = new TreeDumper(out);
                dumper.writeTree(doc.getRoot());
            } finally {
                WriterPool.release(in);
            }
            return null;
        } catch (Throwable e) {
            throw rethrowUnchecked(e);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
