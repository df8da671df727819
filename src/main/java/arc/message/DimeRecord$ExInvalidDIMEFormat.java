package arc.message;

/**
 * Thrown when a DIME header breaks the format rules, such as a reserved type format or a non-empty
 * type where none is allowed.
 */
public class DimeRecord$ExInvalidDIMEFormat extends Exception {

        public DimeRecord$ExInvalidDIMEFormat(String msg) {
            super(msg);
        }

    }
