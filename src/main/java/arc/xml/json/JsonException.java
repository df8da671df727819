/*
 * Unchecked exception whose getCause always returns null, hiding any cause.
 */
package arc.xml.json;

public class JsonException extends RuntimeException {
    @Override
    public Throwable getCause() {
        return null;
    }
}
