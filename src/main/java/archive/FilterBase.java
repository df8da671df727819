package archive;

/**
 * Transforms each event and forwards it to next. A cancelled token drops the event, and cancelKey
 * passes straight through.
 */
public abstract class FilterBase implements Sink {
  private Sink next;

  protected FilterBase(final Sink next) {
    this.next = next;
  }

  public boolean accepts(final Event2 ev) {
    return true; /* Do everything. */
  }

  @Override
  public final void emit(final Event2 ev, final CancelToken cTok) {
    if (cTok != null && cTok.isCancelled()) {
      return;
    }

    final Event2 in = transform(ev);

    next.emit(in, cTok);
  }

  @Override
  public final void attach(final Observer up) {
  }

  @Override
  public final void cancelKey(final Event2 ev) {
    next.cancelKey(ev);
  }

  protected abstract Event2 transform(Event2 ev);
}
