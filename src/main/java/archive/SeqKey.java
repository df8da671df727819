/*
 * Orders stream positions by epoch, then sequence, and serves as the key of the reorder map in
 * SequencedBuffer.
 */
package archive;

final class SeqKey implements Comparable {
  private long epoch;
  private long sequence;

  public SeqKey(final long epoch, final long sequence) {
    this.epoch = epoch;
    this.sequence = sequence;
  }

  public final long getEpoch() {
    return epoch;
  }

  public final long getSequence() {
    return sequence;
  }

  public final boolean matches(final StreamEvent ev) {
    return epoch == ev.stamp.epoch ? sequence == ev.seq : false;
  }

  @Override
  public final String toString() {
    return "[" + "E=" + epoch + ", " + "C=" + sequence + "]";
  }

  /**
   * (1, 9) sorts before (2, 0): the epoch decides first, and the sequence only breaks ties.
   */
  @Override
  public final int compareTo(final Object o) {
    final SeqKey k = (SeqKey) o;

    if (epoch < k.epoch) return -1;
    if (epoch > k.epoch) return 1;
    if (sequence < k.sequence) return -1;
    if (sequence > k.sequence) return 1;

    return 0;
  }
}
