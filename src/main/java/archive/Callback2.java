/*
 * Declares a handler that receives a Callback and can be reset to start over.
 */
package archive;

public interface Callback2 {
    void handle(Callback callback);

    void reset();
}
