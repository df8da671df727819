/*
 * Lock handle whose equality and hash both rest on object identity alone.
 */
package arc.lock;

public final class NamedLock {

    @Override
    public final boolean equals(Object o) {
        NamedLock nl = (NamedLock) o;
        return this == nl;
    }

    @Override
    public final int hashCode() {
        return System.identityHashCode(this);
    }

}
