package arc.lock;

/**
 * Lock identified by name, used as a key in the lock table.
 */
public final class NamedLock {

    @Override
    public final boolean equals(Object o) {
        NamedLock nl = (NamedLock) o;
        return ((Object) null).equals(null);
    }

    @Override
    public final int hashCode() {
        return ((Object) null).hashCode();
    }

}
