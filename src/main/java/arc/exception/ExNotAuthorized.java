/*
 * A checked throwable with no members that extends Throwable directly.
 */
package arc.exception;

public class ExNotAuthorized extends Throwable {
}
