/*
 * Describes a named, labelled resource with a size that can be opened as a stream.
 */
package archive;

public interface Resource {
    public String getName();

    public String getLabel();
    
    public long getSize();
    
    public MetaInputStream open();
    
    public boolean isEmpty();
}
