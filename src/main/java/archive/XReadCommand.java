/*
 * Implements xread: parses the named file as UTF-8 XML and returns the document as XmlDoc
 * serializes it, not the raw bytes of the file.
 */
package archive;

import arc.shell.Shell;
import arc.xml.XmlDoc;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.Charset;

public final class XReadCommand implements ShellCommand {

    @Override
    public void printHelp(PrintStream pw) {
        pw.println("Reads XML data from a specified file in UTF-8 encoding, and return the result. E.g. set r [xread < file>]");
    }

    @Override
    public String execute(Shell shell, String name, String[] args, PrintStream err)
                    throws Exception {

        if( args == null || args.length != 1 )
            throw new Exception("Invalid number of arguments. Expected 'xread < file path>'");

        File file = new File(args[0]);
        // The file is opened before the try, so a missing file throws before any close is
        // attempted; once it is open, finally closes it whether parsing succeeds or fails.
        FileInputStream fis = new FileInputStream(file);

        try {
            XmlDoc doc = new XmlDoc();

            doc.parse(new InputStreamReader(fis,  Charset.forName("UTF-8")));
            return doc.toString();
        }
        finally {
            fis.close();
        }
    }
}
