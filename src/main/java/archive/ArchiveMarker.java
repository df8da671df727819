/*
 * Declares no methods, so implementing it adds only a type tag.
 */
package archive;

public interface ArchiveMarker {
    
}
