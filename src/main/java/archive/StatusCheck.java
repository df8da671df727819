/*
 * Declares one query, isReady, for objects that report readiness.
 */
package archive;

public interface StatusCheck {
  boolean isReady();
}
