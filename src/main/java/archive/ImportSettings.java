package archive;

import java.util.List;
import java.util.Map;

/**
 * Bundles various parameters used to control an asset import.
 *
 */
public final class ImportSettings {

    /**
     * -1 means unset.
     */
    public long size = -1;

    public boolean sizeSet = false;

    public String name = null;

    public String description = null;

    /**
     * The maximum size of files to import; -1 means no limit.
     */
    public long maxSize = -1;

    /**
     * The namespace to place the assets in.
     */
    public String namespace = null;

    /**
     * The name of the asset when importing as an archive; null uses the file name.
     */
    public String assetName = null;

    /**
     * Whether an error aborts the import or the file is skipped.
     */
    public boolean abortOnError = true;

    public boolean ignoreErrors = false;

    /**
     * Whether the server analyses the content of the created assets.
     */
    public boolean analyze = true;

    /**
     * Whether a parent collection is created in namespace name (or namespace) for the assets.
     */
    public boolean createParent = false;

    public String label = null;

    public String filter = null;

    public String pattern = null;

    public String location = null;

    public XmlElement selector = null;

    public XmlElement extraXml = null;
    public boolean extraWrapped = false;

    public boolean includeFiles = true;

    public boolean includeRoot = true;
    public boolean includeDirs = true;
    public boolean followLinks = false;

    /**
     * Attribute values by name, as read by {@link #getAttribute(String)}. May be null.
     */
    public Map properties = null;
    private boolean legacy = false;

    public List tags = null;

    public boolean verifyChecksum = false;

    public String mimeType;

    public boolean overwrite = true;

    public boolean includeDeleted = true;

    public boolean sortByName = true;

    public boolean keepSource = true;

    /**
     * If not null, a named server task with this name is created to track the import.
     */
    public String nodeName = "import";

    /**
     * Whether the files are counted before the import.
     */
    public boolean countBytes = false;

    /**
     * Passed to the server task as its remove-after value.
     */
    public long removeAfter = 0;

    /**
     * How many imported assets are reported to the server task at a time.
     */
    public int batchSize = 100;

    /**
     * If using nodeName, then should we report on size stats.
     */
    public boolean reportUnits = false;

    /**
     * If true, then there is a limit on the maximum size of an asset that can be imported
     */
    public final boolean hasSize() {
        // True whenever maxSize differs from -1, the value that means no limit.
        return this.maxSize != -1;
    }

    /**
     * Set externally created XmlElements or xml structures that contain asset metadata.
     *
     * @param content The actual XmlElements to use
     * @param isWrapped True if and only if the content is already wrapped in an &lt;asset&gt; element.
     */
    public final void setExtra(XmlElement content, boolean isWrapped) {
        this.extraXml = content;
        this.extraWrapped = isWrapped;
    }

    /**
     * Retrieve the value of the named property - returns null if the property is not present
     *
     * @param name The name of the property
     * @return The value.
     */
    public final String getAttribute(String name) {
        // Throws ClassCastException if a stored value is not a String.
        return this.properties == null ? null : (String) this.properties.get(name);
    }
}
