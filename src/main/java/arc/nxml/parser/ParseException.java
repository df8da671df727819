/*
 * Checked Exception whose no-argument constructor clears specialConstructor and reads the
 * line.separator system property, falling back to a newline when it is unset.
 */
package arc.nxml.parser;

public class ParseException extends Exception
{
        private String lineSeparator;
        private boolean specialConstructor;
        public ParseException() {
                super();
                this.specialConstructor = false;
                this.lineSeparator = System.getProperty("line.separator", "\n");
        }
        public String getMessage() {
                return super.getMessage();
        }
}
