/*
 * Holds one Callback2 per thread in a ThreadLocal; replace returns the previous value so a caller
 * can restore it, and clear removes the entry.
 */
package archive;

/**
 * Basic Thread-specific Callback2 container
 */
public final class ContextHolder
{

  private static final ThreadLocal current = new ThreadLocal();

  public static Callback2 replace(Callback2 context) {
    Callback2 previous = (Callback2)current.get();
    current.set(context);
    return previous;
  }

  public static Callback2 get() {
    return (Callback2)current.get();
  }

  public static void clear()
  {
    current.remove();
  }
}
