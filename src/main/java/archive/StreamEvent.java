package archive;

import java.util.List;

/**
 * A block of stream data moving through the transform pipeline. seq is its position within the
 * epoch of its stamp; the data is held as a list of byte[] chunks of which size() bytes count.
 */
public final class StreamEvent {

    /**
     * The epoch an event belongs to.
     */
    public static final class Stamp {
        public long epoch;

        public long getEpochNumber() {
            return epoch;
        }
    }

    public Stamp stamp;
    public long seq;
    private long streamId;
    private boolean epochEnd;
    private boolean streamEnd;
    private int kind;
    private List chunks;
    private int length;

    /**
     * Private, so events are made only inside this class, by copy.
     */
    private StreamEvent() {
    }

    public int size() {
        return length;
    }

    public List getChunks() {
        return chunks;
    }

    public Stamp getStamp() {
        return stamp;
    }

    public long position() {
        return seq;
    }

    public long streamId() {
        return streamId;
    }

    public boolean isEpochEnd() {
        return epochEnd;
    }

    public boolean isStreamEnd() {
        return streamEnd;
    }

    /**
     * Same stamp, position, stream and data.
     */
    public StreamEvent copy() {
        StreamEvent ev = new StreamEvent();
        ev.stamp = stamp;
        ev.seq = seq;
        ev.streamId = streamId;
        ev.epochEnd = epochEnd;
        ev.streamEnd = streamEnd;
        ev.kind = kind;
        // The stamp and chunk list are shared, not duplicated, so a change to the list's contents
        // shows in both events; replaceData swaps the list instead.
        ev.chunks = chunks;
        ev.length = length;
        return ev;
    }

    /**
     * kind tells what the data now is (e.g. deflated or inflated by a transform).
     */
    public void replaceData(int kind, List chunks, int length) {
        this.kind = kind;
        this.chunks = chunks;
        // The caller keeps length in step with the chunks; nothing here checks it.
        this.length = length;
    }
}
