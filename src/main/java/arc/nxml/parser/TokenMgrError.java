/*
 * Unchecked Error whose getMessage returns Throwable's message unchanged.
 */
package arc.nxml.parser;

public class TokenMgrError extends Error
{
        public String getMessage() {
                return super.getMessage();
        }
}
