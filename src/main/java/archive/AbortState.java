/*
 * Holds a one-way abort flag: onComplete sets it, and a running transfer polls isAborted or calls
 * throwIfAborted to notice it and stop.
 */
package archive;

import arc.exception.AbortedException;

final class AbortState implements Callback {

    private boolean aborted;

    private AbortState() {

    }

    /**
     * Throws AbortedException once onComplete has run; before that it returns normally.
     */
    public final synchronized void throwIfAborted() {
        if (this.aborted) {
            throw new AbortedException();
        }

    }

    public final synchronized boolean isAborted() {
        return this.aborted;
    }

    @Override
    public final void onComplete() {
        this.aborted = true;
    }

    // Gives other classes in the package access to the private constructor.
    AbortState(byte ignored) {
        this();
    }
}
