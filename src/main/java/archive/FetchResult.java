/*
 * Mutable success flag for a fetch, starting false and set by the fetch callback.
 */
package archive;

public final class FetchResult {
	boolean success = false;

	public FetchResult() {
	}
}
