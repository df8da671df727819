package archive;

/** Thread context. Used to (optionally) specify thread-specific contexts.
 */
public final class ThreadContext {
    /** The context of the current thread */
    private static ThreadLocal current = new ThreadLocal();

    /** The only way to set the context is through this method. */
    public static void setCurrent(ServiceStatusListener2 context) {
        // Per thread: each thread has its own value and sees no other thread's context.
        current.set(context);
    }

    /** Get the current context, returns null if there is no context. */
    public static ServiceStatusListener2 getCurrent() {
        return (ServiceStatusListener2) current.get();
    }

    /** Clear the current context. */
    public static void clearCurrent() {
        // Removing the value lets pooled threads drop the context rather than keep it for the next
        // task.
        current.remove();
    }
}
