/*
 * Implements xwrite: writes the data argument to a file in UTF-8, either as it is or, with -shell,
 * parsed as XML and dumped in shell syntax. The file is created before writing and deleted again
 * if writing fails, and the command returns null.
 */
package archive;

import arc.shell.Shell;
import arc.xml.XmlDoc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.StringReader;

public final class XWriteCommand implements ShellCommand {

    @Override
    public void printHelp(PrintStream pw) {
        pw.println("Writes data to a specified file in UTF-8 encoding. "
                        + "Usage 'xwrite ?-shell? < file path> <data>'. "
                        + "If '-shell' specified, then XML data is saved as shell compatible format.");
    }

    @Override
    public String execute(Shell shell, String name, String[] args, PrintStream err)
                    throws Exception {

        if( args == null || args.length < 2 || args.length > 3 )
            throw new Exception("Invalid number of arguments. Expected 'xwrite ?-shell? < file path> <data>'");

        String path, data;
        boolean shellMode = false;
        if( args.length == 3 ) {
            // With three arguments the first must be -shell, compared ignoring case; otherwise the
            // command throws the same usage error it gives for a wrong argument count.
            if( !(shellMode = (args[0].equalsIgnoreCase("-shell"))) )
                throw new Exception("Invalid number of arguments. Expected 'xwrite ?-shell? < file path> <data>'");

            path = args[1];
            data = args[2];
        }
        else {
            path = args[0];
            data = args[1];
        }

        File file = new File(path);
        // The stream is not auto-flushed, and it relies on close in finally to flush the remaining
        // output to the file.
        PrintStream ps = new PrintStream(new FileOutputStream(file), false, "UTF-8");
        // ok is set only after all output succeeds, so an exception during parsing or writing
        // leaves it false and the partial file is removed.
        boolean ok = false;

        try {
            if( shellMode ) {
                XmlDoc doc = new XmlDoc();
                doc.parse(new StringReader(data));

                TreeDumper f = new TreeDumper(ps);
                f.open = "<";
                f.close = ">";
                // Each line ends with a space and a backslash, so each line continues onto the
                // next in shell form.
                f.eol = " \\";

                f.writeTree(doc.getRoot());
            }
            else {
                ps.print(data);
            }

            ok = true;
        }
        finally {
            ps.close();
            if( !ok )
                FileUtils.deleteQuietly(file);
        }

        return null;
    }
}
