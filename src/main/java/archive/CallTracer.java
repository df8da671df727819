package archive;

/**
 * The CallTracer class manages the call trace state information for a thread
 * of control.
 *
 */
public final class CallTracer {

    /**
     * Workaround to provide static thread context in an otherwise object
     * oriented programming environment.
     */
    private static ThreadLocal contexts = new ThreadLocal();

    /**
     * Pushes an call trace entry onto the call trace stack.
     *
     * @param functionName The name of the function entry being executed.
     * @param customInfo A string representation (toString()) value; <b>should
     *   this object change, it may affect the state of the
     *   stack</b>.
     */
    public static void push(final String functionName, final Object customInfo) {
        // Each thread has its own stack, so no locking is needed to reach it; it is created lazily
        // on the first push.
        TraceStack stack =
            (TraceStack) contexts.get();
        if (stack == null) {
            stack = new TraceStack();
            contexts.set(stack);
        }

        // The handoff happens only when the stack is empty, which is on the first push and again
        // each time the stack empties and is reused.
        if (stack.size() == 0) {
            // an empty stack is handed to the worker thread, if this is one
            final Thread thread = Thread.currentThread();
            // Ordinary threads skip the handoff and just keep their stack.
            if (thread instanceof WorkerThread) {
                ((WorkerThread) thread).handle(stack);
            }
        }

        // push this entry onto the stack.
        stack.push(functionName, customInfo);

    }

    /**
     * Removes the top entry from the call trace stack. Throws an
     * AssertionError if the current thread has no call trace stack.
     */
    public static void pop() {
        final TraceStack stack =
            (TraceStack) contexts.get();
        if (stack == null) {
            // A pop before any push on this thread fails here. Once a stack exists, an extra pop
            // fails inside TraceStack with EmptyStackException.
            throw new AssertionError(
                "Attempt to pop from invalid thread execution context");
        }
        stack.pop();
    }

    /**
     * Returns a description of the call trace stack.
     *
     * @return A description of the call trace stack.
     */
    public static String dump() {
        final TraceStack stack =
            (TraceStack) contexts.get();
        if (stack == null) {
            // Null means this thread never pushed; an empty stack gives "" instead.
            return null;
        }
        return stack.toString();
    }
}
