/*
 * A linked token record holding kind, offsets and text; toString returns the text.
 */
package archive;

public final class XPathToken {
    public int kind;
    public int beginOffset, endOffset;
    
    public String image;

    public XPathToken next;

    @Override
    public final String toString(){
        return this.image;
    }
}
