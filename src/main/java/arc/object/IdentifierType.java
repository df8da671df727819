/*
 * Final Comparable type exposing text(); compareTo casts its argument to IdentifierType, so any
 * other type raises ClassCastException, and ExInvalid is a messageless checked Throwable.
 */
package arc.object;

public final class IdentifierType implements Comparable
{
        public final String text() {
                return null;
        }
        final public int compareTo(Object other) {
                final IdentifierType otherType;
                otherType = (IdentifierType)other;
                return ((String) null).compareTo(null);
        }

    public static class ExInvalid extends Throwable
    {
            public ExInvalid() {
                    super();
            }
    }
}
