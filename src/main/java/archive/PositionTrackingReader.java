/*
 * Reads from a java.io.Reader into a buffer that is reused circularly, recording for each buffered
 * character the line and column at which it was read. A caller starts a token with beginToken,
 * pulls more characters with readChar, may return some with backup, then asks for the token text
 * and its begin and end positions. tokenStart marks the oldest slot that must not be overwritten,
 * so reading either wraps to slot 0 or grows the buffer by 2048. End of input surfaces as an
 * IOException from readChar.
 */
package archive;

public final class PositionTrackingReader {
    private int bufferSize;
    /**
     * The highest index the next read may fill. In the wrapped region it stays at or below
     * tokenStart, so token characters survive.
     */
    private int bufferLimit;
    /**
     * Set to -1 while beginToken reads, which means no slot needs protecting.
     */
    private int tokenStart;
    /**
     * Index of the last character handed out; -1 before the first read.
     */
    private int bufferPos = -1;
    private int[] lines;
    private int[] columns;
    private int column = 0;
    private int line = 1;
    /**
     * This flag and pendingNewline move the line increment to the character after a break, so the
     * break itself keeps the old line.
     */
    private boolean lastWasCr = false;
    private boolean pendingNewline = false;
    private java.io.Reader reader;
    private char[] buffer;
    /**
     * One past the last slot filled from the reader.
     */
    private int validEnd = 0;
    /**
     * Count of backed-up characters that readChar returns again before it reads new input.
     */
    private int pushBack = 0;
    private int tabWidth = 8;

    /**
     * Called after readChar has incremented bufferPos, so the valid slots lie before it. Without
     * shift, it keeps tokenStart to the end: with size 4096, tokenStart 100 and bufferPos 4096,
     * bufferPos becomes 3996 and size 6144. With shift, the wrapped slots 0..bufferPos-1 are
     * appended after that.
     */
    private void growBuffer(boolean shift) {
        char[] newBuffer;
        newBuffer = new char[bufferSize + 2048];
        int[] newLines;
        newLines = new int[bufferSize + 2048];
        int[] newColumns;
        newColumns = new int[bufferSize + 2048];

        try {
            if (shift) {
                System.arraycopy(buffer, tokenStart,
                        newBuffer, 0, bufferSize - tokenStart);
                System.arraycopy(buffer, 0, newBuffer,
                        bufferSize - tokenStart, bufferPos);
                buffer = newBuffer;

                System.arraycopy(lines, tokenStart, newLines,
                        0, bufferSize - tokenStart);
                System.arraycopy(lines, 0, newLines,
                        bufferSize - tokenStart, bufferPos);
                lines = newLines;

                System.arraycopy(columns, tokenStart, newColumns,
                        0, bufferSize - tokenStart);
                System.arraycopy(columns, 0, newColumns,
                        bufferSize - tokenStart, bufferPos);
                columns = newColumns;

                bufferPos += (bufferSize - tokenStart);
                validEnd = bufferPos;
            } else {
                System.arraycopy(buffer, tokenStart, newBuffer,
                        0, bufferSize - tokenStart);
                buffer = newBuffer;

                System.arraycopy(lines, tokenStart, newLines,
                        0, bufferSize - tokenStart);
                lines = newLines;

                System.arraycopy(columns, tokenStart,
                           newColumns, 0, bufferSize - tokenStart);
                columns = newColumns;

                bufferPos -= tokenStart;
                validEnd = bufferPos;
            }
        } catch (Throwable ex) {
            throw new Error(ex.getMessage());
        }

        bufferSize += 2048;
        bufferLimit = bufferSize;
        tokenStart = 0;
    }

    public final char beginToken() throws java.io.IOException {
        // Set to -1 first, so a refill during this read may reuse the whole buffer.
        tokenStart = -1;
        char c;
        c = readChar();
        tokenStart = bufferPos;
        return c;
    }

    public final char readChar() throws java.io.IOException {
        // Backed-up characters already sit in the buffer with their positions recorded, so line
        // and column are left untouched.
        if (pushBack > 0) {
            -- pushBack;
            if (++bufferPos == bufferSize) {
                bufferPos = 0;
            }
            return (buffer[bufferPos]);
        }

        if (++bufferPos >= validEnd) {
            PositionTrackingReader self;
            self = this;
            if (validEnd == self.bufferLimit) {
                // A limit equal to bufferSize means reading reached the physical end. A smaller
                // limit means reading is in the wrapped region below tokenStart.
                if (self.bufferLimit == self.bufferSize) {
                    // With more than 2048 slots before the token, reading wraps to slot 0 and is
                    // capped at tokenStart. With no token (-1) it wraps freely; otherwise the
                    // buffer grows.
                    if (self.tokenStart > 2048) {
                        self.validEnd = 0;
                        self.bufferPos = 0;
                        self.bufferLimit = self.tokenStart;
                    } else if (self.tokenStart < 0) {
                        self.validEnd = 0;
                        self.bufferPos = 0;
                    } else {
                        self.growBuffer(false);
                    }
                } else if (self.bufferLimit > self.tokenStart) {
                    // The token lies below the limit, so reading may run to the end. In the later
                    // branches, fewer than 2048 slots before the token cause a grow that unwraps,
                    // and more simply cap the limit at tokenStart.
                    self.bufferLimit = self.bufferSize;
                } else if ((self.tokenStart - self.bufferLimit) < 2048) {
                    self.growBuffer(true);
                } else {
                    self.bufferLimit = self.tokenStart;
                }
            }

            try {
                int i;
                if ((i = self.reader.read(self.buffer, self.validEnd,
                        self.bufferLimit - self.validEnd)) == -1) {
                    // End of input closes the reader and is reported as an IOException.
                    self.reader.close();
                    throw new java.io.IOException();
                } else {
                    self.validEnd += i;
                }
            } catch (java.io.IOException e) {
                // Undoes the increment so bufferPos again names the last character delivered;
                // backup(0) turns a -1 into bufferSize-1.
                bufferPos--;
                backup(0);
                if (tokenStart == -1) {
                    tokenStart = bufferPos;
                }
                throw e;
            }
        }

        int oldLine;
        char current;
        current = buffer[bufferPos];

        char c;
        c = buffer[bufferPos];
        PositionTrackingReader self;
        self = this;
        self.column++;
        if (self.pendingNewline) {
            self.pendingNewline = false;
            oldLine = self.line;
            self.column = 1;
            self.line = oldLine + 1;
        } else if (self.lastWasCr) {
            self.lastWasCr = false;
            if (current != '\n') {
                oldLine = self.line;
                self.column = 1;
                self.line = oldLine + 1;
            } else {
                self.pendingNewline = true;
            }
        }
        switch (current) {
        case 9:
            self.column--;
            // Moves the column to the next multiple of tabWidth: a tab read at column 3 ends at 8,
            // and one read at column 9 ends at 16.
            self.column += (self.tabWidth - (self.column % self.tabWidth));
            break;
        case 10:
            self.pendingNewline = true;
            break;
        case 13:
            self.lastWasCr = true;
            break;
        default:
            break;

        }
        self.lines[self.bufferPos] = self.line;
        self.columns[self.bufferPos] = self.column;

        return (c);

    }

    public final int getEndColumn() {
        return columns[bufferPos];
    }

    public final int getEndLine() {
        return lines[bufferPos];
    }

    public final int getBeginColumn() {
        return columns[tokenStart];
    }


    public final int getBeginLine() {
        return lines[tokenStart];
    }

    
    /**
     * Steps bufferPos back with wraparound. amount must not exceed the characters still held in
     * the buffer.
     */
    public final void backup(int amount) {
        pushBack += amount;
        if ((bufferPos -= amount) < 0) {
            bufferPos += bufferSize;
        }
    }
    
    /**
     * buffersize is not used, and the arrays always start at 4096 slots. column starts one below
     * startcolumn because readChar increments it before recording.
     */
    private PositionTrackingReader(java.io.Reader dstream,
             int startline, int startcolumn, int buffersize) {
        this.reader = dstream;
        line = startline;
        column = startcolumn - 1;
        final int initialSize = 4096;
        bufferSize = initialSize;
        bufferLimit = initialSize;
        buffer = new char[initialSize];
        lines = new int[initialSize];
        columns = new int[initialSize];
    }

    public PositionTrackingReader(java.io.Reader dstream,
                    int startcolumn, int buffersize) {
        this(dstream, 1, 1, 4096);
    }

    
    

    public final void reInit(java.io.Reader dstream,
                              int startcolumn, int buffersize) {
        final int start = 1;
        this.reader = dstream;
        line = start;
        column = start - 1;

        // A buffer grown past 4096 is replaced, which brings it back to the initial size.
        if (buffer == null || 4096 != buffer.length) {
            final int initialSize = 4096;
            bufferSize = initialSize;
            bufferLimit = initialSize;
            buffer = new char[initialSize];
            lines = new int[initialSize];
            columns = new int[initialSize];
        }
        lastWasCr = pendingNewline = false;
        validEnd = pushBack = 0;
        tokenStart = 0;
        bufferPos = -1;
    }

    /**
     * When bufferPos has wrapped below tokenStart, the text is joined from two slices. With
     * tokenStart 4090 and bufferPos 3 in a 4096 buffer, that gives 6 + 4 = 10 chars.
     */
    public final String getImage(){
      if (bufferPos >= tokenStart)
         return new String(buffer, tokenStart, bufferPos - tokenStart + 1);
      else
         return new String(buffer, tokenStart, bufferSize - tokenStart) +
                               new String(buffer, 0, bufferPos + 1);
    }
}
