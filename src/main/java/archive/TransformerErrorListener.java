/*
 * Forwards each transformer warning, error and fatal error to an ErrorCollector at the matching
 * severity, passing the exception's location text and localized message.
 */
package archive;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.TransformerException;

/**
 * A transformer error listener decorator to direct errors to a collector.
 */
public final class TransformerErrorListener implements ErrorListener {

    private ErrorCollector logger;

    public TransformerErrorListener(final ErrorCollector logger) {
        this.logger = logger;
    }

    /**
     * getLocationAsString returns null when the exception has no locator, and that null is passed
     * on unchanged.
     */
    public final void warning(final TransformerException t) {
        this.logger.addWarning(t.getLocationAsString(), t.getLocalizedMessage());
    }

    public final void error(final TransformerException t) {
        this.logger.addError(t.getLocationAsString(), t.getLocalizedMessage());
    }

    public final void fatalError(final TransformerException t) {
        this.logger.addFatal(t.getLocationAsString(), t.getLocalizedMessage());
    }
}
