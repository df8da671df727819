package archive;

/**
 * A matching component.
 */
public interface Equivalence {

    /**
     * Returns whether the two objects are equivalent.
     *
     * @param object  The first object.
     * @param object2 The second object.
     * @return Iff the objects match, returns TRUE.
     */
    boolean equivalent(Object object, Object object2);
}
