/*
 * Implements the shell "cat" command. It reads an optional "-e" charset and an asset id, and sends
 * an "asset.get" request for that id. A ContentPrinter receives the returned content, prints it
 * decoded in that charset and keeps the text as the command's result. Any failure, checked or not,
 * leaves execute unchanged through sneakyThrow.
 */
package archive;

import arc.shell.Shell;

import java.io.PrintStream;

/**
 * Displays the content of an asset.
 */
public final class AssetCatCommand implements ShellCommand {

    private Connection client;

    public AssetCatCommand(Connection mf) {
        this.client = mf;

    }

    @Override
    public final void printHelp(PrintStream out) {
        out.println("cat: ");
        out.println("\tsynopsis:");
        out.println("\t\tDisplays the content of an asset.");
        out.println();
        out.println("\tusage:");
        out.println("\t\tcat [-e <encoding>] <id>");
        out.println();
        out.println("\targuments:");
        out.println("\t\tid        The identifier of an asset.");
        out.println("\t\tencoding  The character set name.");
    }

    @Override
    public final String execute(Shell context, String cmdName, String[] args, PrintStream out) {
        try {
            // Only one argument (id) or three (-e, charset, id) pass this check, so the array
            // reads below stay within bounds.
            if (!(Util.count(args) == 1 || Util.count(args) == 3))
                throw new Exception("Invalid usage: expected 'cat [-e <encoding>] <id>'");

            // Used when no "-e" is given.
            String charset = "UTF-8";
            String id;
            if (args.length == 3) {
                if (!args[0].equals("-e"))
                    throw new Exception("Invalid usage: expected 'cat [-e <encoding>] <id>'");
                charset = args[1];
                id = args[2];
            } else {
                id = args[0];
            }

            // The pooled writer is released in the finally block, so it goes back to the pool even
            // when the request throws.
            XmlSource doc = WriterPool.acquire();
            try {
                doc.writeElementText("id", null, id);

                ContentPrinter cat = new ContentPrinter(out, charset);
                this.client.execute(null, "asset.get", doc.toText(), (ArchiveItem) null, cat, null);

                // ContentPrinter prints the content without a line break, so this call ends the
                // output line.
                out.println();

                // Holds the text that ContentPrinter decoded in writeTo, or null if the server
                // sent no content to the sink.
                return cat.content;
            } finally {
                WriterPool.release(doc);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Casts to an inferred type parameter so a checked Throwable is rethrown unchanged without a
     * throws clause; the RuntimeException return type lets callers write "throw sneakyThrow(t)".
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
