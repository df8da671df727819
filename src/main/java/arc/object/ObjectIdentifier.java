/*
 * Identifies an object together with a sub-object string and an IdentifierType. toString renders
 * the three as name:type:sub, and equals compares all three by value, so identifiers built
 * separately from equal parts are equal.
 */
package arc.object;

import archive.NullComparable;
import java.util.Objects;

public final class ObjectIdentifier
{
        private NullComparable object;
        private String subObject;
        private IdentifierType idType;
        final public String toString() {
                // With object name A, type text T and sub-object s this yields A:T:s; a null
                // sub-object prints as null.
                return new StringBuilder().append(object.getName()).append(":").append(idType.text()).append(":").append(subObject).toString();
        }
        final public boolean equals(Object other) {
                final ObjectIdentifier otherIdentifier;
                if (other == null) {
                        return false;
                }
                // Exact class match rather than instanceof; because the class is final, both tests
                // give the same result.
                if (other.getClass() != this.getClass()) {
                        return false;
                }
                otherIdentifier = (ObjectIdentifier)other;
                // Equal when object, sub-object and type are all equal.
                return Objects.equals(object, otherIdentifier.object)
                                && Objects.equals(subObject, otherIdentifier.subObject)
                                && Objects.equals(idType, otherIdentifier.idType);
        }
        /**
         * Always 0 (0*31+0, done twice), so equal identifiers trivially share a hash code.
         */
        final public int hashCode() {
                int _hashCode;
                _hashCode = 0;
                _hashCode = _hashCode * 31 + 0;
                _hashCode = _hashCode * 31 + 0;
                return _hashCode;
        }

    public static class ExNotAnObjectIdentifier extends Throwable
    {
            public ExNotAnObjectIdentifier() {
                    super();
            }
    }
}
