package archive;

/**
 * A stage of the transform pipeline that events are emitted into.
 */
public interface Sink {
    /**
     * Each event comes with its own cancel token rather than one token per sink.
     */
    void emit(StreamEvent ev, CancelToken cTok);

    void attach(Observer up);

    /**
     * Gives up waiting for the event at the key of ev.
     */
    void cancelKey(StreamEvent ev);
}
