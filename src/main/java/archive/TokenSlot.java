/*
 * A singly linked node pairing an XPathToken with two int fields.
 */
package archive;

public final class TokenSlot {
    public int index;

    public XPathToken token;

    public int count;

    public TokenSlot next;
}
