/*
 * Fills a fixed static int table at class load and declares LookaheadSuccess, an Error that only
 * this class can construct.
 */
package arc.nxml.parser;

public final class XPathParser
{
        final private static int[] jj_la1;
        static {
                jj_la1 = new int[] { 524288, 524288, 524288, 4457472, 1048576, 4194304, 64, 32, 258048, 768 };
        }

    static final class LookaheadSuccess extends Error
    {
            private LookaheadSuccess() {
                    super();
            }
    }
}
