/*
 * Declares a completion hook that takes no arguments and returns nothing.
 */
package archive;

public interface Callback {
    void onComplete();
}
