/*
 * Redirects PrintStream output into the terminal. The print and println overloads append text to a
 * ConsoleBuffer. println flushes the buffer to the terminal once it holds more than 2048
 * characters, and an explicit flush sends it at any size. On the event dispatch thread the write
 * methods skip the buffer and append straight to the terminal; on other threads they buffer. None
 * of the overrides call super, so the stream handed to the PrintStream constructor is never
 * written by them.
 */
package archive;

import java.io.PrintStream;

import javax.swing.SwingUtilities;

// an non-thread-safe PrintStream like object using the ConsoleBuffer

final class ConsolePrintStream extends PrintStream {
    private ConsoleBuffer buffer;
    final Terminal owner;

    public ConsolePrintStream(Terminal owner) {
        // PrintStream needs an underlying stream; these overrides never write to it.
        super(new CountingNullOutputStream());
        // The buffer is created before owner is set; it reads owner only when it flushes.
        this.buffer = new ConsoleBuffer(this);
        this.owner = owner;
    }

    /**
     * print overloads never flush, so their text waits for a println that crosses the size limit
     * or for an explicit flush.
     */
    public final void print(boolean b) {
        if (b) buffer.appendString("true");
        else buffer.appendString("false");
    }

    public final void print(char c) {
        buffer.appendChar(c);
    }

    public final void print(char[] array) {
        buffer.appendChars(array);
    }

    public final void print(double d) {
        buffer.appendString(String.valueOf(d));
    }

    public final void print(float f) {
        buffer.appendString(String.valueOf(f));
    }

    public final void print(int i) {
        buffer.appendString(String.valueOf(i));
    }

    public final void print(long l) {
        buffer.appendString(String.valueOf(l));
    }

    public final void print(Object obj) {
        // A null object is printed as "null", as in the standard PrintStream.
        buffer.appendString(String.valueOf(obj));
    }

    public final void print(String s) {
        buffer.appendString(s);
    }

    public final void println() {
        // Only the newline is added; flushIfLarge sends the text once more than 2048 characters
        // are held, for example at 2049.
        buffer.appendChar('\n');
        buffer.flushIfLarge();
    }

    public final void println(boolean b) {
        if (b) {
            buffer.appendStringLine("true", true);
        } else {
            buffer.appendStringLine("false", true);
        }
        buffer.flushIfLarge();
    }

    public final void println(char c) {
        buffer.appendCharLine(c, true);
        buffer.flushIfLarge();
    }

    public final void println(char[] array) {
        buffer.appendCharsLine(array, true);
        buffer.flushIfLarge();
    }

    public final void println(double d) {
        buffer.appendStringLine(String.valueOf(d), true);
        buffer.flushIfLarge();
    }

    public final void println(float f) {
        buffer.appendStringLine(String.valueOf(f), true);
        buffer.flushIfLarge();
    }

    public final void println(int i) {
        buffer.appendStringLine(String.valueOf(i), true);
        buffer.flushIfLarge();
    }

    public final void println(long l) {
        buffer.appendStringLine(String.valueOf(l), true);
        buffer.flushIfLarge();
    }

    public final void println(Object obj) {
        buffer.appendStringLine(String.valueOf(obj), true);
        buffer.flushIfLarge();
    }

    public final void println(String s) {
        buffer.appendStringLine(s, true);
        buffer.flushIfLarge();
    }

    /** flush the buffered text to the terminal. */
    public final void flush() {
        // Runs on the event dispatch thread directly, or waits for it; see ConsoleBuffer.flush.
        buffer.flush();
    }

    public final void write(byte[] buf, int offset, int len) {
        // On the event dispatch thread the bytes go straight to the terminal, ahead of any text
        // still buffered. Other threads buffer them, and appendBytes flushes first when 1024 or
        // more characters are already held.
        if (SwingUtilities.isEventDispatchThread())
            owner.appendOutput(new String(buf, offset, len));
        else
            buffer.appendBytes(buf, offset, len);
    }

    public final void write(int b) {
        if (SwingUtilities.isEventDispatchThread()) {
            // The int is cast to one char per call, with no charset decoding.
            String s = new StringBuilder().append((char) b).toString();
            owner.appendOutput(s);
        } else
            buffer.appendChar((char) b);
    }

    public final void discardBuffer() {
        // Drops the buffered text without sending it to the terminal.
        buffer.clear();
    }
}
