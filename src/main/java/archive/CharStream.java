package archive;

import java.io.IOException;
import java.io.Reader;

// Buffered character input for the tokenizer that tracks the line and
// column number of each character.
public final class CharStream {
  // The individual input characters.
  private char[] buffer;

  // The size of the buffer.
  private int bufferSize;

  // The position of the character last read.
  private int bufferPos = -1;

  // The line number of each character in the input stream.
  private int[] lines;

  // The column number of each character in the input stream.
  private int[] columns;

  // The current line number.
  private int line = 1;

  // The current column number.
  private int column = 0;

  // Tab stops are this many columns apart.
  private int tabSize = 8;

  // The underlying character reader.
  private Reader reader;

  // A limit on the amount of input buffer we can read.
  private int bufferLimit;

  // The start position of the current token.
  private int tokenStart;

  // The total number of characters in the current buffer.
  private int available = 0;

  // The quantity by which to expand the buffer if it fills.
  private static final int EXPANSION = 2048;

  // The initial buffer size.
  private static final int INITIAL_BUFFER_SIZE = 4096;

  // The last character was a carriage return, so if the next character is
  // a line feed the line number is advanced only after that line feed.
  private boolean prevCharIsCR = false;

  // The last character was a line feed, so the next character starts a
  // new line.
  private boolean prevCharIsLF = false;

  // The number of characters backed up that are to be read again.
  private int backupCount = 0;

  // Expand the buffer.
  private void expandBuffer(boolean discardHead) {
    // All three arrays grow by EXPANSION together so each character keeps its line and column at
    // the same index.
    final char newBuffer[];
    final int newLines[];
    final int newColumns[];

    // Allocate a new set of buffers.
    newBuffer = new char[this.bufferSize + EXPANSION];
    newLines = new int[this.bufferSize + EXPANSION];
    newColumns = new int[this.bufferSize + EXPANSION];

    // Copy data into the new buffers.
    try {
      // Wrapped buffer: the tail from tokenStart to the end comes first, then the head up to
      // bufferPos. With size 4096, tokenStart 4000 and bufferPos 50, 96 characters move first,
      // then 50, and bufferPos becomes 146.
      if (discardHead) {
        System.arraycopy(this.buffer, this.tokenStart, newBuffer, 
          0, this.bufferSize - this.tokenStart);
        System.arraycopy(this.buffer, 0, newBuffer, 
          this.bufferSize - this.tokenStart, this.bufferPos);
        
        this.buffer = newBuffer;

        System.arraycopy(this.lines, this.tokenStart, newLines, 
          0, this.bufferSize - this.tokenStart);
        System.arraycopy(this.lines, 0, newLines, 
          this.bufferSize - this.tokenStart, this.bufferPos);
        
        this.lines = newLines;

        System.arraycopy(this.columns, this.tokenStart, newColumns, 
          0, this.bufferSize - this.tokenStart);
        System.arraycopy(this.columns, 0, newColumns, 
          this.bufferSize - this.tokenStart, this.bufferPos);
        
        this.columns = newColumns;

        // After the copy the current token begins at index 0.
        this.bufferPos = this.bufferPos + (this.bufferSize - this.tokenStart);
        this.available = this.bufferPos;
      }
      else {
        // Characters before tokenStart are dropped; the kept part starts at index 0.
        System.arraycopy(this.buffer, this.tokenStart, newBuffer, 
          0, this.bufferSize - this.tokenStart);
        
        this.buffer = newBuffer;

        System.arraycopy(this.lines, this.tokenStart, newLines, 
          0, this.bufferSize - this.tokenStart);
        
        this.lines = newLines;

        System.arraycopy(this.columns, this.tokenStart, newColumns, 
          0, this.bufferSize - this.tokenStart);
        
        this.columns = newColumns;

        this.bufferPos = this.bufferPos - this.tokenStart;
        this.available = this.bufferPos;
      }
    }
    catch (Throwable err) {
      // Any copy failure becomes an unchecked Error that keeps only the message.
      throw new Error(err.getMessage());
    }

    // Account for the new buffer size.
   this. bufferSize += EXPANSION;
    this.bufferLimit = this.bufferSize;
    this.tokenStart = 0;
  }

  // Begin a new token.
  public final char beginToken() throws IOException {
    // Discard the previous token.
    this.tokenStart = -1;

    // Read a character from the buffer and record its position as the
    // start of the token.
    final char c;

    // tokenStart is -1 while this read runs, so a wrap during the read may reuse the whole buffer.
    c = this.readChar();
    this.tokenStart = this.bufferPos;
    return c;
  }

  // Read a character from the input stream.
  public final char readChar() throws IOException {
    final char c;
    int charsRead;

    // If we previously backed up in the stream, just advance the
    // buffer pointer.
    if (this.backupCount > 0) {
      --this.backupCount;
      // Backed-up characters are read again from the ring, and their line and column entries are
      // not recomputed.
      if (++this.bufferPos == this.bufferSize) {
        this.bufferPos = 0;
      }
      return this.buffer[this.bufferPos];
    }

    // If we have not yet reached the end of the buffer, return
    // the next character in the buffer; otherwise attempt to
    // extend the buffer.
    if (++this.bufferPos >= this.available) {
      if (this.available == this.bufferLimit) {
        // The buffer is full.  Attempt to expand it if the size
        // of the buffer will not grow beyond the size specified
        // for the buffer.
        if (this.bufferLimit == this.bufferSize) {
          // If we have read enough of this buffer to make it
          // worth the copy savings, reset the buffer.  Otherwise
          // expand it.
          if (this.tokenStart > EXPANSION) {
            this.bufferPos = this.available = 0;
            this.bufferLimit = this.tokenStart;
          }
          else if (this.tokenStart < 0) {
            this.bufferPos = this.available = 0;
          }
          else {
            this.expandBuffer(false);
          }
        }
        else if (this.bufferLimit > this.tokenStart) {
          // We have not yet reached the size this buffer is
          // allowed to grow to.
          this.bufferLimit = this.bufferSize;
        }
        else if ((this.tokenStart - this.bufferLimit) < EXPANSION) {
          // There is not enough room before the start of this
          // token; expand the buffer.
          this.expandBuffer(true);
          }
        else {
          
          // Read up to the start of this token.
          this.bufferLimit = this.tokenStart;
        }
      }

      // Read as much data as possible.
      try {
        charsRead = this.reader.read(this.buffer, this.available,
          this.bufferLimit - this.available);
        // End of input closes the reader and is signalled as an IOException.
        if (charsRead == -1) {
          this.reader.close();
          throw new IOException();
        }

        // Reset the number of available characters.
        this.available = this.available + charsRead;
      }
      catch (IOException e) {
        // On failure bufferPos steps back so a later call retries the same slot; an unset token
        // start is pointed at it so getImage stays usable.
        --this.bufferPos;
        this.backup(0);
        if (this.tokenStart == -1) {
          this.tokenStart = this.bufferPos;
        }
        throw e;
      }
    }

    // Take this character from the buffer.
    c = this.buffer[this.bufferPos];

    // Increment the column number.
    ++this.column;

    // If the previous character was a line feed, this character starts
    // a new line.
    if (this.prevCharIsLF) {
      this.prevCharIsLF = false;
      ++this.line;
      this.column = 1;
    }

    // If the previous character was a carriage return, start a new line
    // now unless this character is the line feed that follows it.
    else if (this.prevCharIsCR) {
      this.prevCharIsCR = false;
      // CR then LF counts as one line break, which advances on the character after the LF.
      if (c == '\n') {
        this.prevCharIsLF = true;
      }
      else {
        ++this.line;
        this.column = 1;
      }
    }

    // Check for special characters and set appropriate flags.
    switch (c) {
    case '\n':
      // Line feed; increment the line number and character number
      // on the next character.
      this.prevCharIsLF = true;
      break;

    case '\t':
      // Tab; advance the column number to the next tab stop.
      this.column--;
      this.column = this.column + (this.tabSize - (this.column % this.tabSize));
      break;

    case '\r':
      // Carriage return; increment the line and character number
      // on a later character.
      this.prevCharIsCR = true;
      break;

    default:
      break;
    }

    // Log the line and column number for this character.
    this.lines[this.bufferPos] = this.line;
    this.columns[this.bufferPos] = this.column;

    return c; 
  }

  // Return the ending column number of the previously read token.
  public final int getEndColumn() {
    // Lines and columns are kept per slot, so begin and end positions stay valid after wrapping.
    return this.columns[this.bufferPos];
  }

  // Return the ending line number of the previously read token.
  public final int getEndLine() {
    return this.lines[this.bufferPos];
  }

  // Return the beginning column number of the currently read token.
  public final int getBeginColumn() {
    return this.columns[this.tokenStart];
  }

  // Return the beginning line number of the currently read token.
  public final int getBeginLine() {
    return this.lines[this.tokenStart];
  }

  // Back up the character reader a given number of characters.
  public final void backup(int count) {
    this.backupCount = this.backupCount + count;
    // Backing up past index 0 wraps to the buffer's end, matching the ring reading in readChar.
    if ((this.bufferPos = this.bufferPos - count) < 0) {
      this.bufferPos = this.bufferPos + this.bufferSize;
    }
  }

  // Initialize the character stream with an input reader and
  // initial line/column numbers.
  private CharStream(final Reader reader, int startLine, int startCol, int bufferSize) {
    this.reader = reader;
    this.line = startLine;
    // The column begins one less because each read increments before recording.
    this.column = startCol - 1;

    this.bufferSize =
    this.bufferLimit = INITIAL_BUFFER_SIZE;
    this.buffer = new char[INITIAL_BUFFER_SIZE];
    this.lines = new int[INITIAL_BUFFER_SIZE];
    this.columns = new int[INITIAL_BUFFER_SIZE];
  }

  // Initialize the character stream with an input reader.
  public CharStream(final Reader reader, int startLine, int startCol) {
    this(reader, startLine, startCol, INITIAL_BUFFER_SIZE);
  }

  // Re-initialize the character stream.
  public final void reInit(Reader reader, int startLine, int startCol, int bufferSize) {
    this.reader = reader;
    this.line = startLine;
    this.column = startCol - 1;

    // Buffers are reused only when they already have the initial size; otherwise all three are
    // reallocated together.
    if (this.buffer == null ||
        INITIAL_BUFFER_SIZE != this.buffer.length)
    {
      this.bufferSize =
      this.bufferLimit = INITIAL_BUFFER_SIZE;
      this.buffer = new char[INITIAL_BUFFER_SIZE];
      this.lines = new int[INITIAL_BUFFER_SIZE];
      this.columns = new int[INITIAL_BUFFER_SIZE];
    }
    this.prevCharIsCR =
    this.prevCharIsLF =
      false;
    this.available =
    this.backupCount =
    this.tokenStart =
      0;
    this.bufferPos = -1;
  }
  
  // Get the characters of the current token.
  public final String getImage() {
    // A token that wrapped past the buffer's end is joined from the tail piece and then the head
    // piece.
    if (this.bufferPos >= this.tokenStart) {
      return new String(this.buffer, this.tokenStart, this.bufferPos - this.tokenStart + 1);
    }
    else {
      return new String(this.buffer, this.tokenStart, this.bufferSize - this.tokenStart) +
             new String(this.buffer, 0, this.bufferPos + 1);
    }
  }
}
