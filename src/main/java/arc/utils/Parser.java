/*
 * Splits character input into tokens, one call at a time. nextToken returns the next space- or
 * newline-separated word as a QuotedValue, honouring double quotes and backslash escapes, while
 * readUntil returns raw text up to delimiters the caller chooses. Both start with skipSpaces,
 * which peeks past spaces using mark and reset, and both add each character they consume to the
 * public position counter, so calls can be interleaved on the same reader.
 */
package arc.utils;

import archive.QuotedValue;

import java.io.LineNumberReader;
import java.io.Reader;

/**
 * Parser input and return the tokens found within the input stream. The tokens are separated by
 * whitespace.
 */
public final class Parser
{
    
    private LineNumberReader reader;
    
    /**
     * Last character read, shared by skipSpaces and both readers; -1 at end of input.
     */
    private int current;
    
    /**
     * Count of characters consumed so far, including skipped spaces and the delimiter or closing
     * quote that ends a token.
     */
    public int position;
    
    private int quoteChar;
    

    public Parser(final Reader reader)
    {
        this.reader = new LineNumberReader(reader);
        
        this.position = 0;
        this.quoteChar = '\"';
    }
    

    public QuotedValue nextToken() throws Parser.ExMissingLeadingQuote, Parser.ExMissingClosingQuote
    {
        return readToken(new char[] {' ', '\n'});
    }
    
    private QuotedValue readToken(char[] delims) throws Parser.ExMissingLeadingQuote, Parser.ExMissingClosingQuote
    {
        QuotedValue qv = null;
        
        // skipSpaces leaves the first non-space character unread, so the loop reads it again.
        if (skipSpaces() != -1)
        {
            boolean firstChar = true;
            boolean quoted = false;
            boolean escaped = false;
            StringBuffer word = new StringBuffer(256);
            
            try
            {
                while (true)
                {
                    current = reader.read();
                    if (current == -1)
                    {
                        // Input that holds only delimiters, such as a lone newline, gives null
                        // rather than an empty token.
                        if (firstChar)
                        {
                            return null;
                        }
                        
                        // A trailing backslash at end of input is kept as a literal character.
                        if (escaped)
                        {
                            word.append('\\');
                        }
                        
                        if (quoted)
                        {
                            throw new Parser.ExMissingClosingQuote();
                        }
                        break;
                    }
                    
                    position++;
                    
                    if (firstChar)
                    {
                        if (containsChar((char) current, delims))
                        {
                            continue;
                        }
                        
                        firstChar = false;
                        
                        // The opening quote is not kept in the word; it makes delimiters part of
                        // the token until the closing quote.
                        if (current == quoteChar)
                        {
                            quoted = true;
                        }
                        else if (current == '\\')
                        {
                            escaped = true;
                        }
                        else
                        {
                            word.append((char) current);
                        }
                    }
                    else
                    {
                        // A doubled backslash gives one backslash; a single one marks the next
                        // character as escaped.
                        if (current == '\\')
                        {
                            if (escaped)
                            {
                                word.append('\\');
                                escaped = false;
                            }
                            else
                            {
                                escaped = true;
                            }
                            continue;
                        }
                        else if (current == quoteChar)
                        {
                            if (!escaped)
                            {
                                if (!quoted)
                                {
                                    // A bare quote after unquoted text fails: for ab"c the message
                                    // data is ab".
                                    throw new Parser.ExMissingLeadingQuote(word.toString() +  (char)quoteChar);
                                }
                                else
                                {
                                    // The closing quote ends the token at once, so any text right
                                    // after it starts the next token.
                                    break;
                                }
                            }
                        }
                        else if (escaped)
                        {
                            // A backslash before any other character is kept, so a\b stays a\b; an
                            // escaped quote skips this branch and is added below as a plain quote.
                            word.append('\\');
                        }
                            
                        // The delimiter that ends the token is consumed, not pushed back.
                        if (!quoted && containsChar((char) current, delims))
                            break;
                        
                        word.append((char) current);
                        escaped = false;
                    }
                }
            }
            catch (Parser.ExMissingLeadingQuote ex)
            {
                // These two are caught first so that the general catch below does not turn them
                // into null.
                throw sneakyThrow(ex);
            }
            catch (Parser.ExMissingClosingQuote ex)
            {
                throw sneakyThrow(ex);
            }
            catch (Exception ex)
            {
                // A read error ends the token with null.
                return null;
            }
            
            // An empty pair of quotes gives an empty word with quoted set to true.
            qv = new QuotedValue(word.toString(), quoted);
        }
        
        return qv;
    }

    /**
     * Continue reading up to but not including the first occurance of a delimiter.
     */
    public String readUntil(char[] delims)
    {
        // Already reached the end of the input?
        if (skipSpaces() == -1)
        {
            return null;
        }

        StringBuilder word = new StringBuilder(256);

        try
        {
            while (true)
            {
                // Marking before each read lets reset push back the delimiter that ends the text,
                // so it stays for the next call.
                reader.mark(1);

                current = reader.read();
                if (current == -1)
                {
                    break;
                }

                if (containsChar((char) current, delims))
                {
                    // Delimiters before any text are consumed and counted.
                    if (word.length() == 0)
                    {
                        position++;
                        continue;
                    }
                    reader.reset();
                    break;
                }

                word.append((char) current);
                position++;
            }
        }
        catch (Exception ex)
        {
        }

        // Empty text, including a read error before any character, gives null.
        if (word.length() == 0)
        {
            return null;
        }
        else
        {
            return word.toString();
        }
    }
    

    /**
     * Consumes spaces only, not newlines or other whitespace, and returns the next character
     * without consuming it, or -1 at end of input; read errors are rethrown unchecked.
     */
    private int skipSpaces()
    {
        try
        {
            while (true)
            {
                reader.mark(1);
                
                current = reader.read();
                
                if (current == -1)
                {
                    return current;
                }
                else if (current != ' ')
                {
                    reader.reset();
                    return current;
                }
                
                position++;
            }
        }
        catch (Throwable ex)
        {
            throw sneakyThrow(ex);
        }
    }
    

    private static boolean containsChar(char c, char[] chars)
    {
        for (int i = 0; i < chars.length; i++)
            if (chars[i] == c)
                return true;
        
        return false;
    }
    
    /**
     * Throws the given exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // T is inferred as RuntimeException at the call site, so a checked exception leaves
        // skipSpaces and readToken without being declared.
        throw (T) thrown;
    }

    /**
     * Raised when the input ends inside a quoted token.
     */
    public static class ExMissingClosingQuote extends Exception
    {
        public ExMissingClosingQuote()
        {
            super("missing closing quote");
        }
    }

    public static class ExMissingLeadingQuote extends Exception
    {
        public ExMissingLeadingQuote(String data)
        {
            super("missing leading quote: found: " + data);
        }
    }
}
