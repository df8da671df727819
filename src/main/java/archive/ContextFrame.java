package archive;

/**
 * Holds the current contextual value at one level of the context stack.
 */
public final class ContextFrame {
    /**
     * Package-private so only this package sets the value a frame holds.
     */
    Object value;
}
