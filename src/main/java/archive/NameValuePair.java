package archive;

/**
 * A name and its value, e.g. the two halves of a split path.
 */
public class NameValuePair {
    /**
     * Either field may be null; the splitters set name to null when nothing precedes the value.
     */
    public String name;
    public String value;
}
