package archive;

import javax.swing.SwingUtilities;

// an non-thread-safe buffer for the console

final class ConsoleBuffer implements Runnable {
    private ConsolePrintStream stream;

    private StringBuffer buffer;

    ConsoleBuffer(ConsolePrintStream stream) {
        this.stream = stream;
        this.buffer = new StringBuffer(1024);
    }

    /**
     * The check runs before appending, so one call can push the buffer well past 1024 characters.
     */
    final void appendBytes(byte[] buf, int offset, int len) {
        // flush first once the buffer has reached 1024 characters
        if (buffer.length() >= 1024)
            flush();
        String s = new String(buf, offset, len);
        buffer.append(s);
    }

    final void appendChar(char c) {
        buffer.append(c);
    }

    /**
     * The boolean argument is ignored; a newline is always appended.
     */
    final void appendCharLine(char c, boolean skipEmptyStatements) {
        buffer.append(c);
        buffer.append('\n');
    }

    final void appendChars(char[] c) {
        buffer.append(c);
    }

    final void appendCharsLine(char[] c, boolean skipEmptyStatements) {
        buffer.append(c);
        buffer.append('\n');
    }

    final void appendString(String s) {
        buffer.append(s);
    }

    final void appendStringLine(String s, boolean skipEmptyStatements) {
        buffer.append(s);
        buffer.append('\n');
    }

    /** flush if the buffer holds more than 2048 characters. */
    public final void flushIfLarge() {
        // Example: at 2049 characters it flushes, but at exactly 2048 it does not.
        if (buffer.length() > 2048)
            flush();
    }

    /** flush the buffer to the terminal.
     Runs directly on the event dispatch thread, otherwise waits
     for the event dispatch thread; retries until it succeeds. */
    public final void flush() {
        boolean done = false;
        // Retries after an interrupt; any other failure ends the loop and leaves the text buffered.
        while (!done) {
            try {
                if (SwingUtilities.isEventDispatchThread())
                    run();
                else
                    SwingUtilities.invokeAndWait(this);
                done = true;
            } catch (InterruptedException iex) {
                // ignore and try again
            } catch (Throwable tw) {
                done = true;
            }
        }
    }

    public final void clear() {
        buffer.setLength(0);
    }

    public final void run() {
        stream.owner.appendOutput(buffer.toString());
        // Cleared only after outputString returns; if that throws, the text stays buffered and is
        // sent again on the next try.
        this.clear();
    }
}
