/*
 * Reorders events so the downstream sink sees each stream's events in epoch and position order.
 * Early events wait in a sorted pending map until the gap before them is filled, while producers
 * too far ahead block on this object's monitor. A first event, an event at position -1 or a
 * cancelled key starts a new round: the expected key resets, pending events are dropped and
 * blocked producers give up.
 */
package archive;

import java.util.Map;
import java.util.TreeMap;

public final class SequencedBuffer implements Sink, Observer {
  /**
   * Next expected key; null makes the next event restart the sequence.
   */
  public SeqKey lastKey = new SeqKey(1, 0);
  /**
   * Id of the stream being followed; events with other ids are dropped.
   */
  private long lastSeq;
  /**
   * Bumped on each restart so blocked emitters can tell their wait has gone stale.
   */
  private long version;

  public Map pending = new TreeMap();

  private int window;
  private int waiters;
  private boolean closed;

  private Throwable failure;

  private Sink downstream;

  public SequencedBuffer(final int window) {
    this.window = window;
    waiters = 0;
    closed = false;
  }

  public final void setDownstream(final Sink downstream) {
    this.downstream = downstream;
    this.downstream.attach(this);
  }

  public final synchronized void close() {
    closed = true;
    notifyAll();
  }

  @Override
  public final synchronized void emit(final StreamEvent ev, final CancelToken cTok) {
    if (closed) return;

    if (cTok != null && cTok.isCancelled()) return;

    if (failure != null) throw sneakyThrow(failure);

    if (tryEmit(ev, cTok)) return;

    /*
     * Throttle ourselves so the reorder queue doesn't grow unbounded:
     * wait until the event falls within the window of the expected key.
     */

    boolean retryFlag = true;
    boolean inWindow;

    // Example: an expected sequence of 10 with window 4 admits positions 10 to 13 at once;
    // position 14 in the same epoch, or any event from another epoch, waits.
    while (
      !(
          inWindow =
            lastKey == null
                || (lastKey.getEpoch() == ev.getStamp().getEpochNumber()
                    && ev.position() < lastKey.getSequence() + window)
        )
    )
    {
      final long version = this.version;

      waiters++;;

      try {
        wait();
      } catch (final Throwable t) {
      } finally {
        waiters--;
      }

      if (closed) return;
      if (failure != null) throw sneakyThrow(failure);
      // A restart during the wait drops this event instead of queuing it under the old sequence.
      if (version != this.version) return;
    }

    /*
     * Try again; if it still cannot be sent, pend the event.
     */

    if (tryEmit(ev, cTok)) retryFlag = false;

    if (retryFlag) {
      // The key is built from the event's own epoch and position, so a later tryEmit finds it by
      // the expected key.
      final SeqKey l = new SeqKey(ev.getStamp().getEpochNumber(), ev.position());
      pending.put(l, ev);
    }
  }

  public boolean tryEmit(final StreamEvent ev, final CancelToken cTok) {
    // Restart: the epoch is taken from this event and the sequence from 0; an event at position -1
    // only restarts and is never delivered.
    if (lastKey == null || ev.position() == -1) {
      lastKey = new SeqKey(ev.getStamp().getEpochNumber(), 0);
      lastSeq = ev.streamId();
      version++;

      if (pending.size() > 0) {
        pending.clear();
      }

      if (waiters > 0) {
        notifyAll();
      }

      if (ev.position() == -1) return true;
    }

    if (ev.streamId() != lastSeq) {
      // Event from another stream; discard it.
      return true;
    }

    if (lastKey.matches(ev)) {;

      downstream.emit(ev, cTok);

      /*
       * Shift to next expected key.
       */

      SeqKey last;

      // An epoch or stream end moves to sequence 0 of the next epoch.
      if (ev.isEpochEnd() || ev.isStreamEnd()) {
        last = new SeqKey(ev.getStamp().getEpochNumber() + 1, 0);
      }
      else {
        last = new SeqKey(ev.getStamp().getEpochNumber(), ev.position() + 1);
      }

      /*
       * Try to clear the pending buffer.
       */

      StreamEvent ev2 = (StreamEvent) pending.get(last);

      // Queued events are delivered while each successor is present, so one arrival can flush a
      // whole run.
      while (ev2 != null) {
        pending.remove(last);

        downstream.emit(ev2, cTok);

        last =
          ev2.isEpochEnd() || ev2.isStreamEnd()
            ? new SeqKey(last.getEpoch() + 1, 0)
            : new SeqKey(last.getEpoch(), last.getSequence() + 1);

        ev2 = (StreamEvent) pending.get(last);
      }

      lastKey = last;

      if (waiters > 0) notifyAll();

      return true;
    }
    else {
      return false;
    }
  }

  @Override
  public final synchronized void cancelKey(final StreamEvent ev) {
    // Only the currently expected key can be cancelled; clearing lastKey makes the next event
    // restart the sequence.
    if (lastKey != null && lastKey.matches(ev)) {;
      pending.remove(lastKey);
      lastKey = null;
      notifyAll();
    }
  }

  @Override
  public final synchronized void fail(final Throwable t) {
    // The stored failure is rethrown by every later emit, including emits that are already
    // waiting.
    failure = t;
    notifyAll();
  }

  @Override
  public final void attach(final Observer up) {
    // ignored.
  }

  // Rethrows a throwable without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable t) throws T {
    throw (T) t;
  }

}
