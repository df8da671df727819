/*
 * Wraps one XML configuration file and parses its root element lazily on the first getConfig call,
 * caching the result for later calls. Read and write failures are printed to standard error
 * instead of being thrown. A missing, empty or unreadable file yields an empty properties element.
 * writeConfig takes its target file and element as arguments rather than using the cached state.
 */
package archive;

import arc.xml.XmlDoc;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public final class ConfigFile {
    
    private XmlElement config;
    public final File file;
    
    public ConfigFile(final File f) {
        this.file = f;
    }
    
    /**
     * Once a non-null element is cached the file is not read again, so later edits to it are not
     * seen by this instance.
     */
    public final XmlElement getConfig(){        
        if (this.config == null) {
            this.config = readConfig(this.file);
        }
        return this.config;
    }

    private XmlElement readConfig(File f) {
        try {
            // An empty or unreadable file skips parsing and falls through to the empty default
            // element.
            if(f.canRead() && f.length() > 0){
                return parseConfig(f);
            }
        } catch (Throwable t) {
            System.err.println(String.format("Failed to read configuration from file %s: %s", f, t));
        }
        return new XmlElement("properties");
    }

    public final void writeConfig(File f, XmlElement config){
        try {        
            // Do not overwrite a read-only file
            if(f.exists() && !f.canWrite()){
                return;
            }
            f.getParentFile().mkdirs();

            final RandomAccessFile file = new RandomAccessFile(f, "rw");
            try {
                // Truncating first stops trailing bytes of a longer old file from surviving after
                // a shorter document is written.
                file.setLength(0);
                file.writeBytes(config.toString());
            } finally {
                file.close();
            }
        } catch (Throwable t) {
            System.err.println(String.format("Failed to write configuration to file %s: %s", f, t));
        }
    }


    /**
     * The stream is closed in finally whether parsing succeeds or throws, and any exception
     * reaches the catch in readConfig.
     */
    private static XmlElement parseConfig(File f)
            throws XmlDoc.ExParseError, IOException, ParserConfigurationException, SAXException {
        FileInputStream stream = null;
        try {
            stream = new FileInputStream(f);
            XmlDoc xdoc = new XmlDoc();
            xdoc.parse(new InputStreamReader(stream));
            return xdoc.root();
        } finally {
            if (stream != null) {
                stream.close();
            }
        }
    }
}
