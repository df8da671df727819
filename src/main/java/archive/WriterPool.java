package archive;

import java.util.Stack;

/**
 * Reusable text writers. Every writer acquired is released again (callers do so in finally).
 */
public final class WriterPool
{
    /**
     * Unbounded: every released writer stays here. The lock makes the empty test and the pop one
     * step across threads.
     */
    private static final Stack free = new Stack();

    private WriterPool()
    {
    }

    /**
     * An empty writer, from the pool or new.
     */
    public static XmlSource acquire()
    {
        synchronized (free) {
            if (!free.isEmpty())
                return (XmlSource) free.pop();
        }
        return new XmlSource();
    }

    public static void release(XmlSource w)
    {
        // Reset before pooling, so acquire always hands out an empty writer.
        w.reset();
        synchronized (free) {
            free.push(w);
        }
    }
}
