package archive;

/**
 * Tells a sink whether the event it is given should still be processed.
 */
public interface CancelToken {
    /**
     * True once processing should stop; the sink then skips the event.
     */
    boolean isCancelled();
}
