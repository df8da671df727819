package archive;

/**
 * Told by the sink it is attached to when that sink fails.
 */
public interface Observer {
    /**
     * Receives the failure that made the sink fail.
     */
    void fail(Throwable t);
}
