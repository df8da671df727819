/*
 * Reads characters from a Reader into a circular buffer for a tokenizer and records a line and
 * column for each character read. beginToken marks where a token starts and readChar advances.
 * backup pushes characters back to be served again, and getImage returns the text from the token
 * start to the current position. When the buffer fills, the space before the token start is
 * reused, or the arrays grow by 2048 so the current token is never overwritten. The end of input
 * shows up as an IOException from readChar.
 */
package archive;

import java.io.IOException;
import java.io.Reader;

public final class SourceCharStream 
{
    /**
     * Shared length of buffer, bufferLines and bufferColumns.
     */
    private int bufferSize;
    /**
     * Index up to which the reader may fill; it drops below bufferSize after wrapping so the
     * unfinished token is not overwritten.
     */
    private int readLimit;
    /**
     * Index of the character last returned; -1 before the first read.
     */
    private int bufferPos = -1;

    private int bufferEnd;
    /**
     * Buffer index of the current token's first character; beginToken sets it to -1 while reading,
     * meaning no token text needs keeping.
     */
    private int tokenStart;
    private char[] buffer;
    private int[] bufferLines;
    private int[] bufferColumns;
    private int column = 0;
    private int line = 1;
    /**
     * After a '\r' or '\n', the line count is bumped when the next character is read, so a CRLF
     * pair counts as one line break.
     */
    private boolean sawCarriageReturn = false;
    private boolean pendingNewline = false;

    private Reader reader;
    /**
     * Number of pushed-back characters that readChar serves from the buffer before reading more
     * input.
     */
    private int backupCount = 0;
    private int tabSize = 8;

    /**
     * Copies the live token text to the start of arrays 2048 longer. With wraparound, the token
     * runs from tokenStart to the end and then from 0. For example, with size 4096, tokenStart
     * 4000 and bufferPos 50, 96 and then 50 characters are copied and bufferPos becomes 146.
     */
    private void expandBuffer(boolean usingWraparound) 
    {
        char[] newBuffer = new char[bufferSize + 2048];
        int[] newBufferLines = new int[bufferSize + 2048];
        int[] newBufferColumns = new int[bufferSize + 2048];

        try 
        {
            if (usingWraparound) 
            {
                System.arraycopy(buffer, tokenStart, newBuffer, 0,
                        bufferSize - tokenStart);
                System.arraycopy(buffer, 0, newBuffer, bufferSize - tokenStart,
                        bufferPos);
                buffer = newBuffer;

                System.arraycopy(bufferLines, tokenStart, newBufferLines, 0,
                        bufferSize - tokenStart);
                System.arraycopy(bufferLines, 0, newBufferLines, bufferSize
                        - tokenStart, bufferPos);
                bufferLines = newBufferLines;

                System.arraycopy(bufferColumns, tokenStart, newBufferColumns, 0,
                        bufferSize - tokenStart);
                System.arraycopy(bufferColumns, 0, newBufferColumns, bufferSize
                        - tokenStart, bufferPos);
                bufferColumns = newBufferColumns;

                bufferEnd = bufferPos += bufferSize - tokenStart;
            } 
            else 
            {
                System.arraycopy(buffer, tokenStart, newBuffer, 0,
                        bufferSize - tokenStart);
                buffer = newBuffer;

                System.arraycopy(bufferLines, tokenStart, newBufferLines, 0,
                        bufferSize - tokenStart);
                bufferLines = newBufferLines;

                System.arraycopy(bufferColumns, tokenStart, newBufferColumns, 0,
                        bufferSize - tokenStart);
                bufferColumns = newBufferColumns;

                bufferEnd = bufferPos -= tokenStart;
            }
        } 
        catch (Throwable t) 
        {
            throw new Error(t.getMessage());
        }

        // Afterwards the whole larger buffer may be filled and the token starts at index 0.
        bufferSize += 2048;
        readLimit = bufferSize;
        tokenStart = 0;
    }

    public final char beginToken() throws IOException 
    {
        // While this read runs, tokenStart is -1, so a full buffer can wrap to 0 without keeping
        // anything.
        tokenStart = -1;

        char ch = readChar();
        tokenStart = bufferPos;

        return ch;
    }

    public final char readChar() throws IOException 
    {
        // Pushed-back characters already hold their stored line and column, so only the index
        // moves, wrapping at bufferSize.
        if (backupCount > 0) 
        {
            --backupCount;
            if (++bufferPos == bufferSize)
            {
                bufferPos = 0;
            }

            return buffer[bufferPos];
        }

        // No unread buffered data is left, so room must be found and the reader called.
        if (++bufferPos >= bufferEnd)
        {
            if (bufferEnd == readLimit) 
            {
                // If filling ran to the physical end and the token starts beyond 2048, reading
                // wraps to 0 and stops at the token start. With no token it wraps freely.
                // Otherwise the buffer grows.
                if (readLimit == bufferSize) 
                {
                    if (tokenStart > 2048)
                    {
                        bufferPos = bufferEnd = 0;
                        readLimit = tokenStart;
                    }
                    else if (tokenStart < 0)
                    {
                        bufferPos = bufferEnd = 0;
                    }
                    else
                    {
                        expandBuffer(false);
                    }
                }
                else if (readLimit > tokenStart)
                {
                    readLimit = bufferSize;
                }
                else if (tokenStart - readLimit < 2048)
                {
                    expandBuffer(true);
                }
                else 
                {
                    readLimit = tokenStart;
                }
            }

            try 
            {
                int count;

                // Reads at most up to readLimit; -1 closes the reader and reports end of input as
                // an IOException.
                if ((count = reader.read(buffer, bufferEnd, 
                        readLimit - bufferEnd)) == -1) 
                {
                    reader.close();
                    throw new IOException();
                }

                bufferEnd += count;
            } 
            catch (IOException ex) 
            {
                // Undoes the advance; backup(0) turns -1 into bufferSize-1. tokenStart is then set
                // so the begin positions and getImage stay within the buffer.
                --bufferPos;
                backup(0);

                if (tokenStart == -1)
                {
                    tokenStart = bufferPos;
                }

                throw ex;
            }
        }

        char ch = buffer[bufferPos];
        // Column counts from startcolumn-1, so the first character gets startcolumn.
        column++;

        // The previous character was '\n' (or the LF of a CRLF), so this one starts a new line at
        // column 1.
        if (pendingNewline) 
        {
            pendingNewline = false;

            column = 1;
            line++;
        }
        else if (sawCarriageReturn)
        {
            sawCarriageReturn = false;

            if (ch == '\n') 
            {
                 pendingNewline = true;
            } 
            else 
            {
                column = 1;
                line++;
            }
        }

        switch (ch) 
        {
            case '\r':
                sawCarriageReturn = true;
                break;

            case '\n':
                pendingNewline = true;
                break;

            case '\t':
                // Moves to the next tab stop: if column was 3 before the tab, it becomes 4, then
                // 3, then 3 + (8 - 3) = 8, and the next character is at 9.
                column--;
                column += tabSize - column % tabSize;
                break;

            default:
                break;
        }

        // Positions are stored per index so backed-up characters keep them when read again.
        bufferLines[bufferPos] = line;
        bufferColumns[bufferPos] = column;

        return ch;
    }

    public final int getEndColumn() 
    {
        return bufferColumns[bufferPos];
    }

    public final int getEndLine() {
        return bufferLines[bufferPos];
    }

    public final int getBeginColumn() {
        return bufferColumns[tokenStart];
    }

    public final int getBeginLine() {
        return bufferLines[tokenStart];
    }

    /**
     * Moves the position back by amount and marks those characters for rereading, e.g. bufferPos 1
     * backed up by 3 in 4096 slots becomes 4094.
     */
    public final void backup(int amount) 
    {
        backupCount += amount;

        if ((bufferPos -= amount) < 0) 
        {
            bufferPos += bufferSize;
        }
    }

    private SourceCharStream(Reader dstream, int startline, 
            int startcolumn, int buffersize) 
    {
        this.reader = dstream;
        line = startline;
        // One less than the start column because readChar increments before storing it.
        column = startcolumn - 1;

        bufferSize = 4096;
        readLimit = 4096;
        buffer = new char[4096];
        bufferLines = new int[4096];
        bufferColumns = new int[4096];
    }

    public SourceCharStream(Reader dstream, int startline, 
            int startcolumn) 
    {
        this(dstream, startline, startcolumn, 4096);
    }

    public final void reInit(Reader dstream, int startline, 
            int startcolumn, int buffersize) 
    {
        this.reader = dstream;
        line = startline;
        column = startcolumn - 1;

        // Arrays are reallocated only when their length is not 4096; otherwise they are reused.
        if (buffer == null || 4096 != buffer.length) 
        {
            bufferSize =4096;
            readLimit = 4096;
            buffer = new char[4096];
            bufferLines = new int[4096];
            bufferColumns = new int[4096];
        }

        sawCarriageReturn = false;
        pendingNewline = false;
        // Clears the read state so the next readChar refills from index 0 of the new reader.
        bufferEnd = bufferPos = backupCount = 0;
        tokenStart = 0;
        bufferPos = -1;
    }

    public final String getImage()
    {
        // A token that wrapped past the end of the buffer is rebuilt from two parts, e.g.
        // tokenStart 4094 and bufferPos 1 in 4096 slots give 2 + 2 characters.
        if (bufferPos >= tokenStart)
        {
            return new String(buffer, tokenStart, bufferPos - tokenStart + 1);
        }
        else
        {
            return new String(buffer, tokenStart, bufferSize - tokenStart) +
                               new String(buffer, 0, bufferPos + 1);
        }
    }
}
