/*
 * Base for sinks that transform each event and pass the result on to the next sink.
 */
package archive;

public abstract class FilterBase implements Sink {
  private Sink next;

  protected FilterBase(final Sink next) {
    this.next = next;
  }

  public boolean accepts(final StreamEvent ev) {
    return true; /* Do everything. */
  }

  @Override
  public final void emit(final StreamEvent ev, final CancelToken cTok) {
    // A cancelled token drops the event before it is transformed.
    if (cTok != null && cTok.isCancelled()) {
      return;
    }

    final StreamEvent in = transform(ev);

    next.emit(in, cTok);
  }

  /**
   * Upstream observers are not tracked.
   */
  @Override
  public final void attach(final Observer up) {
  }

  @Override
  public final void cancelKey(final StreamEvent ev) {
    next.cancelKey(ev);
  }

  protected abstract StreamEvent transform(StreamEvent ev);
}
