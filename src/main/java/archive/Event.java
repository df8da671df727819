package archive;

/**
 * An event reported to a TransformHandler.
 */
public interface Event {
}
