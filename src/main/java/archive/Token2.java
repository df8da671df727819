/*
 * Token record holding a kind, text, begin and end line and column, and a link to the next token;
 * toString returns the text.
 */
package archive;

/**
 * Describes the input token stream.
 */

public final class Token2
{
    public int kind;
    public int beginLine;
    public int beginColumn;
    public int endLine;
    public int endColumn;
    public String image;
    public Token2 next;

    @Override
    public final String toString()
    {
        return image;
    }
}
