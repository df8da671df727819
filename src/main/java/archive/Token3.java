package archive;

/**
 * A token node; next links tokens into a chain, and toString gives the image.
 */
public final class Token3 {
    public int kind;
    public int beginOffset, endOffset;
    
    public String image;

    public Token3 next;

    @Override
    public final String toString(){
        return this.image;
    }
}
