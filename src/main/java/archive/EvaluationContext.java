/*
 * Wraps an XmlElement and exposes a per-thread slot; current() returns what the calling thread's
 * slot holds, which is null after clear().
 */
package archive;

public final class EvaluationContext {

  public static ThreadLocal contextHolder = new ThreadLocal();
  private XmlElement delegate;

  public EvaluationContext(XmlElement delegate) {
    this.delegate = delegate;
  }

  public final XmlElement getDelegate() {
    return delegate;
  }

  public static EvaluationContext current() {
    return (EvaluationContext) contextHolder.get();
  }

  public static void clear() {
    contextHolder.set(null);
  }

}
