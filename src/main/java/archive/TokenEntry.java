package archive;

/**
 * Node in a singly linked list of tokens, chained through next.
 */
public final class TokenEntry
{
    /**
     * The token at this entry.
     */
    public XPathToken token;
    
    public int ordinal;
    
    /**
     * The next entry in the linked list.
     */
    public TokenEntry next;
    
    public int position;
}
