/*
 * Reads characters from a Reader into a circular char buffer and stores the line and column of
 * each buffered character in two parallel int arrays. peekChar marks where a token begins.
 * readChar returns the next character, refilling from the reader as needed; it wraps to slot 0 or
 * grows the arrays so the text from tokenStart onward is not overwritten. backup steps back so
 * later readChar calls replay characters. getImage and the begin/end getters then read the span
 * from tokenStart to bufferPos.
 */
package archive;

import java.io.IOException;
import java.io.Reader;

public final class CharStream2
{
    // Class fields =====================================================================================================
    
    private        int     bufferPos = -1;
    /**
     * Line of the character in the same buffer slot, written when readChar first reads that slot
     * from the reader.
     */
    private        int[]   bufferLine;
    private        int[]   bufferColumn;
    
    private        int     column = 0;
    private        int     line = 1;
    
    private        boolean prevCharIsCR = false;
    private        boolean prevCharIsLF = false;
    
    private        Reader  reader;
    
    private        char[]  buffer;
    private        int     bufferSize;
    /**
     * One past the last slot filled from the reader; readChar reads more input once bufferPos
     * reaches it.
     */
    private        int     available;
    /**
     * Slot of the current token's first character. It is -1 only while peekChar is reading, so a
     * refill may wrap to slot 0 without keeping anything.
     */
    private        int     tokenStart;
    /**
     * Exclusive end of the next read from the reader. After a wrap it is held at tokenStart, so
     * new input stops short of the token.
     */
    private        int     bufferLimit;
    
    /**
     * Number of characters stepped back by backup; readChar returns these again from the buffer
     * without reading or re-counting lines.
     */
    private        int     backupCount = 0;
    
    private        int     tabSize = 8;


    
    /**
     * Grows all three arrays by BUFFER_SIZE_INCREMENT and moves the token to slot 0. Without wrap
     * it copies tokenStart to the end: with size 4096, tokenStart 1000 and bufferPos 4096,
     * bufferPos and available become 3096 and size 6144. With wrap it appends slots 0 to
     * bufferPos-1 after that tail, so the token stays contiguous. Any failure is rethrown as an
     * Error carrying only the message.
     */
    private
    void expandBuffer(final boolean wrapAround)
    {
        final char[] newBuffer = new char[this.bufferSize + BUFFER_SIZE_INCREMENT];
        final int[]  newBufferLine = new int[this.bufferSize + BUFFER_SIZE_INCREMENT];
        final int[]  newBufferColumn = new int[this.bufferSize + BUFFER_SIZE_INCREMENT];

        try
        {
            if (wrapAround)
            {
                System.arraycopy(this.buffer, this.tokenStart, newBuffer, 0, this.bufferSize - this.tokenStart);
                System.arraycopy(this.buffer, 0, newBuffer, this.bufferSize - this.tokenStart, this.bufferPos);
                this.buffer = newBuffer;

                System.arraycopy(this.bufferLine, this.tokenStart, newBufferLine, 0, this.bufferSize - this.tokenStart);
                System.arraycopy(this.bufferLine, 0, newBufferLine, this.bufferSize - tokenStart, this.bufferPos);
                this.bufferLine = newBufferLine;

                System.arraycopy(this.bufferColumn, this.tokenStart, newBufferColumn, 0, this.bufferSize - this.tokenStart);
                System.arraycopy(this.bufferColumn, 0, newBufferColumn, this.bufferSize - this.tokenStart, this.bufferPos);
                this.bufferColumn = newBufferColumn;

                this.available = (this.bufferPos += this.bufferSize - this.tokenStart);
            }
            else
            {
                System.arraycopy(this.buffer, this.tokenStart, newBuffer, 0, this.bufferSize - this.tokenStart);
                this.buffer = newBuffer;

                System.arraycopy(this.bufferLine, this.tokenStart, newBufferLine, 0, this.bufferSize - this.tokenStart);
                this.bufferLine = newBufferLine;

                System.arraycopy(this.bufferColumn, this.tokenStart, newBufferColumn, 0, this.bufferSize - this.tokenStart);
                this.bufferColumn = newBufferColumn;

                this.available = (this.bufferPos -= this.tokenStart);
            }
        }
        catch (Throwable t)
        {      
            throw new Error(t.getMessage());
        }

        this.bufferSize += BUFFER_SIZE_INCREMENT;
        this.bufferLimit = this.bufferSize;
        this.tokenStart = 0;
    }
    
    
    /**
     * Start.
     */
    public final
    char peekChar() throws IOException
    {
        // With tokenStart at -1 nothing is kept, so a refill may wrap freely; the slot just read
        // then becomes the token's first character.
        this.tokenStart = -1;

        final char c = this.readChar();
        this.tokenStart = this.bufferPos;

        return c;
    }
    
    
    /**
     * Get next.
     */
    public final
    char readChar() throws IOException
    {
        // Replayed characters already have their line and column stored, so the position counters
        // stay untouched.
        if (this.backupCount > 0)
        {
            --this.backupCount;
            if (++this.bufferPos == this.bufferSize)
                this.bufferPos = 0;
            
            return this.buffer[this.bufferPos];
        }

        if (++this.bufferPos >= this.available)
        {   
            // bufferLimit has been reached, so the code picks where the next read may go without
            // overwriting text from tokenStart on.
            if (this.available == this.bufferLimit)
            {
                if (this.bufferLimit == this.bufferSize)
                {
                    // At the array end: if more than 2048 slots lie before the token, wrap to 0
                    // and read only up to tokenStart. With no token, wrap freely. Otherwise the
                    // token fills most of the array, so grow it.
                    if (this.tokenStart > BUFFER_SIZE_INCREMENT)
                    {
                        this.available = 0;
                        this.bufferPos = 0;
                        this.bufferLimit = this.tokenStart;
                    }
                    else if (this.tokenStart < 0)
                    {
                        this.available = 0;
                        this.bufferPos = 0;
                    }
                    else
                    {
                        expandBuffer(false);
                    }
                }
                else if (this.bufferLimit > this.tokenStart)
                {
                    this.bufferLimit = this.bufferSize;
                }
                else if ((this.tokenStart - this.bufferLimit) < BUFFER_SIZE_INCREMENT)
                {
                    expandBuffer(true);
                }
                else
                {
                    this.bufferLimit = this.tokenStart;
                }
            }

            int i;
            try
            {
                // End of input closes the reader and is thrown as an IOException, which the catch
                // below handles like a read failure.
                if ((i = this.reader.read(this.buffer, this.available, this.bufferLimit - this.available)) == -1)
                {
                    this.reader.close();
                    throw new IOException();
                }
                else
                    this.available += i;
            }
            catch (IOException ex)
            {
                // Undoing the increment makes a later call retry the same slot. backup(0) only
                // turns a position of -1 into bufferSize - 1. A token start of -1 is set to that
                // slot so the begin getters index a valid slot.
                --this.bufferPos;
                this.backup(0);
                if (this.tokenStart == -1)
                    this.tokenStart = this.bufferPos;
                throw ex;
            }
        }

        final char c = this.buffer[this.bufferPos];
        
        // The column grows before any pending line break is applied; after a line feed, the next
        // character is reset to column 1 on the next line.
        ++this.column;

        if (this.prevCharIsLF)
        {
            this.prevCharIsLF = false;
            this.column = 1;
            this.line++;
        }
        else if (this.prevCharIsCR)
        {
            this.prevCharIsCR = false;
            if (c == '\n')
                this.prevCharIsLF = true;
            else
            {
                this.column = 1;
                this.line++;
            }
        }

        switch (c)
        {
            case '\r' :
                this.prevCharIsCR = true;
                break;
            
            case '\n' :
                this.prevCharIsLF = true;
                break; 
            
            // A tab moves the column to the next multiple of tabSize: a tab read at column 4 gives
            // 3 + (8 - 3) = 8.
            case '\t' :
                this.column--;
                this.column += (tabSize - (column % tabSize));
                break;
            
            default :
                break;
        }

        this.bufferLine[this.bufferPos] = this.line;
        this.bufferColumn[this.bufferPos] = this.column;

        return c;
    }


    public final
    int getEndColumn()
    {
        // The end getters read the last character returned, and the begin getters read the slot
        // that peekChar set as tokenStart.
        return this.bufferColumn[this.bufferPos];
    }


    public final
    int getEndLine()
    {
        return this.bufferLine[this.bufferPos];
    }


    public final
    int getBeginColumn()
    {
        return this.bufferColumn[this.tokenStart];
    }


    public final
    int getBeginLine()
    {
        return this.bufferLine[this.tokenStart];
    }
    

    /**
     * Moves bufferPos back, wrapping below 0 to the array end; readChar then replays that many
     * characters.
     */
    public final void backup(int amount)
    {
        this.backupCount += amount;
        if ((this.bufferPos -= amount) < 0)
            this.bufferPos += this.bufferSize;
    }


    private
    CharStream2(final Reader dstream, int startline, int startcolumn, int buffersize)
    {
        this.reader = dstream;
        this.line = startline;
        // One less than the start column because readChar increments before storing, so the first
        // character gets startcolumn.
        this.column = startcolumn - 1;

        // The buffersize argument is overwritten, so all three arrays start with 4096 slots.
        buffersize = BUFFER_SIZE_INITIAL;
        this.bufferSize = buffersize;
        this.bufferLimit = buffersize;
        this.buffer = new char[buffersize];
        this.bufferLine = new int[buffersize];
        this.bufferColumn = new int[buffersize];
    }


    public CharStream2(final Reader dstream, int startline, int startcolumn)
    {
        this(dstream, startline, startcolumn, BUFFER_SIZE_INITIAL);
    }


    public final
    void reInit(final Reader dstream, int startline, int startcolumn, final int buffersize)
    {        
        this.reader = dstream;
        this.line = startline;
        this.column = startcolumn - 1;

        // Arrays are kept only while still at the initial length; grown arrays are replaced with
        // fresh 4096-slot ones, and the buffersize argument is not used.
        if (this.buffer == null || BUFFER_SIZE_INITIAL != this.buffer.length)
        {
            this.bufferSize = BUFFER_SIZE_INITIAL; 
            this.bufferLimit = BUFFER_SIZE_INITIAL;
            this.buffer = new char[BUFFER_SIZE_INITIAL];
            this.bufferLine = new int[BUFFER_SIZE_INITIAL];
            this.bufferColumn = new int[BUFFER_SIZE_INITIAL];
        }

        this.prevCharIsCR = false;
        this.prevCharIsLF = false;
        this.available = 0;
        this.backupCount = 0;
        this.tokenStart = 0;
        this.bufferPos = -1;
    }


    public final String getImage()
    {
        // The token runs from tokenStart to bufferPos inclusive; when bufferPos has wrapped below
        // tokenStart, the tail up to the array end is joined with slots 0 to bufferPos.
        if (this.bufferPos >= this.tokenStart)
            return new String(this.buffer, this.tokenStart, this.bufferPos - this.tokenStart + 1);
        else
            return new String(this.buffer, this.tokenStart, this.bufferSize - this.tokenStart) +
                   new String(this.buffer, 0, this.bufferPos + 1);
    }


    // Tuning parameters ================================================================================================

    private static final int BUFFER_SIZE_INITIAL = 4096;
    private static final int BUFFER_SIZE_INCREMENT = 2048;
}
