package archive;

/**
 * A marker that can be attached to a task.
 */

public final class Marker {
    
    /**
     * Presence alone matters: hasMarker checks only that a marker is set.
     */
    public Marker () {
    } // Marker()
    
} // Marker
