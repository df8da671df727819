package archive;

import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * Marks a file channel as needing a force to disk, and coordinates workers so only one force runs
 * on it at a time.
 */
public final class ForcedChannel {

  FileChannel channel;
  private long threshold;
  boolean syncMetaData;
  private long bytesSinceSync;
  private boolean closed;
  private boolean queued;
  private boolean busy;
  private int waiters;
  private long syncCount;

  public ForcedChannel(FileChannel channel, long threshold, boolean syncMetaData) {

    this.channel = channel;

    // The threshold argument is not stored, so any addBytes call, even of zero, reaches the
    // enqueue branch.
    this.threshold = 0;

    this.syncMetaData = syncMetaData;

  }

  public final synchronized void addBytes(long byteCount) { // increment total number of bytes written

    bytesSinceSync += byteCount;

    // Once the count reaches the threshold the channel is queued and the count restarts from zero.
    if (bytesSinceSync >= threshold) {
      enqueue();
      bytesSinceSync = 0;
    }

  }

  public final synchronized void enqueue() { // manually enqueue the channel for flushing

    // The queued flag stays set until a worker calls clearQueued, so a channel sits on the queue
    // at most once.
    if (queued) {
      return; // prevent overlapping queuing
    }

    ForceQueue.enqueue(this);

    queued = true;

  }

  /**
   * Only reached through acquire(true), while the lock is already held.
   */
  private synchronized void close() { // stop the channel from being queued

    closed = true;

    ForceQueue.remove(this);

  }

  synchronized void clearQueued() {
    queued = false;
  }

  /**
   * Claim permission to handle the channel from the queue.
   *
   * @param isClosing - Whether the channel is to be closed.
   * @return whether fsync() can proceed (false if the channel has been closed)
   */
  synchronized boolean acquire(boolean isClosing) {

    if (closed) {
      return false; // don't fsync() a channel which has closed
    }

    // Waiters are counted so release only wakes threads when someone is blocked.
    if (busy) {
      waiters++;
      try {
        while (busy) {
          try {
            // Interrupts are swallowed and the loop re-checks busy, so a waiting thread keeps
            // waiting.
            wait();
          } catch (Throwable e) {
          }
        }
      } finally {
        waiters--;
      }
    }

    busy = true;

    // Closing happens after busy is claimed, so later acquire calls return false and the queued
    // entry is dropped.
    if (isClosing) {
      close();
    }

    return true;

  }

  /**
   * Release permission to handle the channel from the queue.
   * Notify any other waiting threads.
   */
  synchronized void release() {

    // Counts every completed handling of the channel, including those whose force failed.
    syncCount++;

    busy = false;

    if (waiters > 0) {
      notifyAll();
    }

  }

  /**
   * Invoke force(boolean) on the channel.
   * <p>
   * If there is another thread waiting to complete this operation on the channel (or
   * currently doing so), block until that thread has finished.
   * </p>
   *
   * @return the syncCount after this fsync() completes.
   */
  public final long force() throws IOException {

    // A channel already closed is not forced, and its busy flag is left to its holder.
    if (!acquire(true)) {
      return syncCount;
    }

    try {
      channel.force(syncMetaData);
      // Returns the count as it will be once release has added one for this force.
      return syncCount + 1;
    } finally {
      release();
    }

  }

}
