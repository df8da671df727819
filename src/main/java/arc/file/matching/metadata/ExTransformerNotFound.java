/*
 * Checked throwable that names the XSL template file that was not found.
 */
package arc.file.matching.metadata;

public class ExTransformerNotFound extends Throwable {
    public ExTransformerNotFound(String xslFileName) {
        super("XSL Template not found '" + xslFileName + "'");
    }
}
