package arc.nxml.parser;

/**
 * Extends Error so that unwinding a lookahead does not need a throws clause.
 */
final class XPathParser$LookaheadSuccess extends Error
{
        private XPathParser$LookaheadSuccess() {
                super();
        }
}
