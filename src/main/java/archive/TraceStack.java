package archive;

import java.util.Iterator;
import java.util.Stack;

/**
 * The TraceStack is responsible for managing entries in "achronological"
 * order. The implementation of the stack of the call trace information
 * is based on LIFO (last-in, first-out) semantics. The {@link TraceEntry}
 * object stores the call trace information.
 *
 */
public final class TraceStack {

    /** The stack of the collected information. */
    private Stack entries = new Stack();

    /**
     * Returns the number of items in this stack. An empty the stack is
     * simply defined as the one for which the size is <code>0</code>.
     *
     * @return The size of this stack instance as a non-negative integer
     *    value.
     */
    public final synchronized int size() {
        // The methods are synchronized because a WorkerThread may hold this stack while the owning
        // thread changes it.
        return entries.size();
    }

    /**
     * Pushes a call trace information entry onto the stack.
     *
     * @param method The name of the function executing the call
     * @param customInfo The custom information associate with the call
     *    (typically, the arguments).
     */
    protected final synchronized void push(final String method,
                                           final Object customInfo) {
        entries.push(new TraceEntry(method, customInfo));
    }

    /**
     * Pops one entry from this stack. Popping from an empty stack throws
     * an EmptyStackException.
     */
    protected final synchronized void pop() {
        entries.pop();
    }

    /**
     * Copies the internal stack information and returns it.
     *
     * @return A copied of the contents of this stack, or <code>null</code>
     *    if it is empty.
     */
    private synchronized Stack copyEntries() {
        // Returning null for an empty stack lets callers skip formatting entirely.
        if (entries.isEmpty()) {
            return null;
        }
        // The snapshot is taken under the lock, so formatting can walk it afterwards without
        // holding the lock. The entries themselves are shared, not copied.
        final Stack stack = new Stack();
        final Iterator sit = entries.iterator();
        while (sit.hasNext()) {
            final TraceEntry entry = (TraceEntry) sit.next();
            stack.push(entry);
        }
        return stack;
    }

    /**
     * Returns the description of this stack (all of the trace entries).
     *
     * @return The stack's description.
     */
    @Override
    public final String toString() {
        final StringBuffer buffer = new StringBuffer(512);
        // appendEntries is not synchronized itself; it relies on the copy taken by copyEntries.
        appendEntries(buffer);
        return buffer.toString();
    }

    /**
     * Appends the entries of this call trace stack to the specified string
     * buffer.
     *
     * @param buffer The buffer where to store the content of this stack.
     */
    private void appendEntries(final StringBuffer buffer) {
        // the newest entry is indented, each older one is prefixed by "called by"
        final Stack stack = copyEntries();
        if (stack == null) {
            return;
        }

        boolean firstEntry = true;
        TraceEntry entry = null;
        // Index size-1 is the newest entry, so the output runs from the newest call outward to the
        // oldest caller.
        for (int loop = stack.size() - 1; loop >= 0; loop--) {
            entry = (TraceEntry) stack.get(loop);
            if (firstEntry) {
                // The first line is indented to line up under a "  called by: " prefix, which is
                // 13 characters including the newline.
                buffer.append("            ");
                firstEntry = false;
            } else {
                buffer.append("\n  called by: ");
            }
            buffer.append(entry.toString());
        }
    }

}
