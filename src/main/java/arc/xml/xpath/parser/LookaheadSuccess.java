/*
 * Error subtype whose byte constructor ignores its argument and simply delegates to the private
 * one.
 */
package arc.xml.xpath.parser;

final class LookaheadSuccess extends Error {

    private LookaheadSuccess() {
    }
    LookaheadSuccess(byte marker) {
        this();
    }
}
