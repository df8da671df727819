package archive;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The in-memory representation of a directory listing.
 */

public final class FileListing implements FileCursor, Cloneable {
    
    public FileListing (File directory) {
        index = 0;
        // Sorting by name gives a stable processing order that does not depend on the order the
        // file system lists them in.
        files = FileUtils.listFiles(directory);
        visited = new ArrayList();
        Arrays.sort(files, 0, files.length, new NameComparator());
    } // FileListing()
    
    /* (non-Javadoc)
     * @see archive.FileCursor#fileAt(int)
     */
    public final File fileAt (int offset) {
        // The sum is not checked against zero, so a negative offset that reaches below zero makes
        // the array access throw.
        int index = this.index + offset;
        if (index < files.length) return files[index];
        return null;
    } // fileAt()
    
    /* (non-Javadoc)
     * @see archive.FileCursor#hasRemaining()
     */
    public final boolean hasRemaining () {
        for (int i = index; i < files.length; i++) {
            // The visited list stores boxed Integer indexes, and contains compares them by value.
            if (visited.contains(i)) continue;
            return true;
        }
        return false;
    } // hasRemaining()
    
    /* (non-Javadoc)
     * @see archive.FileCursor#next()
     */
    public final File next () {
        for (;;) {
            if (index >= files.length) return null;
            // The index always advances, even past visited files, so a skipped file is never
            // returned later.
            File file = files[index++];
            if (isVisited(file)) continue;
            return file;
        }
    } // next()
    
    /* (non-Javadoc)
     * @see archive.FileCursor#isVisited(java.io.File)
     */
    public final boolean isVisited (File target) {
        for (int index = 0; index < files.length; index++) {
            File file = files[index];
            if (file.equals(target) && visited.contains(index)) return true;
        }
        return false;
    } // isVisited()
    
    /* (non-Javadoc)
     * @see archive.FileCursor#markVisited(java.io.File)
     */
    public final void markVisited (File target) {
        for (int index = 0; index < files.length; index++) {
            File file = files[index];
            if (file.equals(target)) {
                if (!visited.contains(index)) visited.add(index);
                break;
            }
        }
    } // markVisited()
    
    /**
     * Returns a clone of this object.
     * 
     * @return The clone.
     */
    public final Object clone ()
    throws CloneNotSupportedException {
        // This is a shallow clone: the files array and the visited list are shared, so marking a
        // file visited in the clone affects the original too.
        return (FileListing)super.clone();
    } // clone()

    /** The current index into the list of files represented by this object. **/
    private int index;

    /** The list of file objects in this directory. **/
    private File[] files;

    /** The indexes of the files that have been marked as visited. **/
    private List visited;

} // FileListing
