package arc.object;

public class ObjectIdentifier$ExNotAnObjectIdentifier extends Throwable
{
        /**
         * Checked throwable with no message, for a value that is not an object identifier.
         */
        public ObjectIdentifier$ExNotAnObjectIdentifier() {
                super();
        }
}
