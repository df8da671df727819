package archive;

public final
class Token
{
    // Class fields =====================================================================================================
    
    public  int 	beginOffset;

    /**
     * Offsets are plain public fields. Nothing here sets or checks them.
     */
    public  int 	endOffset;
    
    /**
     * String image of the token.
     */
    public  String  image;

    /**
     * The next token, or null if none has been linked.
     */
    public  Token 	next;
    
    /**
     * An integer that describes the kind of this token.
     */
    public  int 	kind;
    

    @Override
    public final
    String toString()
    {
      return this.image;
    }
}
