/*
 * Wraps the given output stream in a plain PrintStream with no overridden behavior.
 */
package archive;

import java.io.OutputStream;
import java.io.PrintStream;

class ConsoleStream extends PrintStream {

    public ConsoleStream(Terminal console, OutputStream stream) {

        super(stream);
    }
}
