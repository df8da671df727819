package archive;

/**
 * A container that specifies an output directory.
 */

public final class OutputRoot {
    
    /**
     * The path is used as a raw prefix by copyInto.
     */
    public OutputRoot (String path) {
        this.path = path;
    } // OutputRoot()
    
    /**
     * The path prefix of the output directory.
     */
    public String path;
    
} // OutputRoot
