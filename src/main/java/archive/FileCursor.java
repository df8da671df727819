package archive;

import java.io.File;

/**
 * A forward-only cursor over files that can skip entries marked as visited.
 */
public interface FileCursor {
    
    /**
     * Returns the file descriptor at a numeric offset.
     * 
     * @param offset    Offset from the current element index.
     * @return				The file object at the index, or null if not available.
     */
    File fileAt (int offset);
    
    boolean hasRemaining ();
    
    /**
     * Returns null once no unvisited file is left.
     */
    File next ();
    
    void markVisited (File file);
    
    boolean isVisited (File file);
    
    Object clone ()
    throws CloneNotSupportedException;
    
} // FileCursor
