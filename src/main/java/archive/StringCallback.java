/*
 * Callback that receives a single string name to handle.
 */
package archive;

public interface StringCallback {
   void handle(final String name);
}
