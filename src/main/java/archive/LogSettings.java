/*
 * Keeps process-wide logging settings, a directory and an enabled flag, in static fields loaded
 * lazily from the logging element of the shared configuration on the first getDirectory call.
 * setEnabled and configure update the fields and call save, which rebuilds the logging element,
 * writes the configuration, then notifies each registered ConfigChangeListener in registration
 * order. The default directory is held separately and is neither loaded nor saved. No method
 * synchronizes.
 */
package archive;

import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class LogSettings {

    private static boolean enabled;
    private static File defaultDirectory;
    private static File directory;
    private static boolean loaded = false;
    /**
     * Created on the first addListener call; a listener already present by equals is not added
     * again.
     */
    private static List listeners = null ;
    
    public static void addListener(ConfigChangeListener listener) {
        if( listeners == null) {
            listeners = new ArrayList();
        }
        if( !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Reads the fields without loading them, so it reports false until getDirectory has run and
     * set a directory.
     */
    public static boolean isEnabled() {
        if( directory == null ) {
            return false;
        }
        return enabled;
    }
    
    public static File getDirectory() throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid {

        if (!loaded) {

            try {

                final XmlElement root = TextUtil.getConfig();
                final XmlElement settings = root.element("logging", false);

                if (settings != null) {

                    final String path = settings.value("directory");
                    directory = path == null ? null : new File(path);

                    enabled = settings.selectBooleanOr("enabled", false);

                }

            } finally {
                // Set in finally so a failed load is not retried; later calls return whatever
                // directory was set, possibly null.
                loaded = true;
            }
        }

        return directory;
    }

    public static void setEnabled(boolean enabled) throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid, FileNotFoundException {
        // Loads first so the comparison uses the stored flag rather than the field default of
        // false.
        getDirectory();
        if( LogSettings.enabled == enabled ) {
            // Do not change
        } else {
            // Turning logging off while no directory is set is refused; turning it on still saves
            // without a directory, though save then writes no values.
            if( LogSettings.enabled && directory == null ) {
                // Without a directory the setting stays as it is
            } else {
                LogSettings.enabled = enabled;
                save();
            }
        }
    }
    
    public static void configure(File directory, boolean enabled) throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid, FileNotFoundException {
        LogSettings.directory = directory;
        LogSettings.enabled = enabled;
        save();
    }

    private static void save() throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid, FileNotFoundException {
        final XmlElement root = TextUtil.getConfig();
        final XmlElement pre = root.element("logging", false);
        
        if( pre != null ) {
            TextUtil.getConfig().removeChild(pre);
        }
        final XmlElement settings = new XmlElement("logging");
        TextUtil.getConfig().appendChild(settings);
        
        // With no directory both children are left out, so reading the element back gives no
        // directory and a false flag.
        if(directory != null){
            settings.appendChild(new XmlElement("directory", directory.getAbsolutePath()));
            settings.appendChild(new XmlElement("enabled", Boolean.toString(enabled)));
        }

        TextUtil.saveConfig();
        
        if( listeners != null ) {
            Iterator i = listeners.iterator();
            while( i.hasNext() ) {
                ConfigChangeListener l = (ConfigChangeListener) i.next();
                l.onConfigChanged();
            }
        }
    }

    /**
     * An empty string stands for no directory.
     */
    public static String getDirectoryPath() throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid {
        File d = LogSettings.getDirectory();
        return d != null ? d.getAbsolutePath() : "";
    }

    public static void setDefaultDirectory(File defaultDirectory) {
        LogSettings.defaultDirectory = defaultDirectory;
    }

    public static File getDefaultDirectory() {
        return defaultDirectory;
    }
    
}
