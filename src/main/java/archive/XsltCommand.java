/*
 * Implements xslt: loads a transform for the stylesheet URI from the shell's XSL cache, applies it
 * to the XML argument, and returns the output as a string. The input is either inline XML text or
 * a file, http or https location opened through SourceFactory. Stylesheet load errors and
 * transform errors both surface as parse errors that name the command, and any error is wrapped
 * with the CallTracer dump when the dump yields a message.
 */
package archive;

import arc.shell.Shell;
import arc.xml.XmlDoc.ExParseError;
import arc.xml.XmlDoc.ExXslParseError;

import java.io.BufferedWriter;
import java.io.PrintStream;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public final class XsltCommand implements ShellCommand {

    @Override
    public void printHelp(PrintStream pw) {
        pw.println("Performs an XSLT transformation. Usage: 'xslt <XML> <XSL URI>");
    }

    @Override
    public String execute(Shell shell, String name, String[] args, PrintStream err)
                    throws Exception {
        {CallTracer.push("function", "xslt");
        try {
            if( args == null || args.length != 2 )
                throw new Exception("Invalid number of arguments. Expected xslt <XML | XML URI> <XSL URI>" );

            final String xml = args[0];
            final String xslUri = args[1];

            // Retrieve the shell XSL cache
            {
                // shell.context must be set before this command runs; without it the command fails
                // with an application error.
                XslLoader cache = shell.context;
                if( cache == null )
                    throw new Exception("Application error: the XSL transform cache has not been set");

                Transformer t;
                // Stylesheet errors are tagged with the URI as their document, so the report
                // points at the stylesheet rather than the input.
                try { t = cache.load(xslUri); } catch( ExXslParseError x ) { x.setCommand("xslt"); x.setDocument(xslUri); throw x; }

                try {
                    // Transform...

                    StreamSource src;
                    // Only these three prefixes select a resource location: for example, an
                    // "https:" argument is opened as a stream, while "<a/>" is read as literal XML
                    // text.
                    if( xml.startsWith("file:") || xml.startsWith("http:") || xml.startsWith("https:") )
                        src = new StreamSource(SourceFactory.openResource(xml));
                    else
                        src = new StreamSource(new StringReader(xml));

                    StringWriter w = new StringWriter();
                    BufferedWriter bw = new BufferedWriter(w, 4096);

                    // The BufferedWriter is flushed so that all buffered output reaches w before
                    // it is read.
                    t.transform(src, new StreamResult(bw));
                    bw.flush();
                    return w.toString();
                }
                catch( TransformerException x ) {
                    // Transform failures are reported as parse errors that carry the input and the
                    // transformer's location text.
                    ExParseError pe = new ExParseError(x.getMessage());
                    pe.setCommand("xslt");
                    pe.setDocument(xml);
                    pe.setLocation(x.getLocationAsString());
                    throw pe;
                }
            }
        }
        catch( Throwable e ) { String msg = CallTracer.dump(); if( msg == null ) throw e; throw new Exception(msg, e); }
        finally { CallTracer.pop(); }}
    }
}
