package arc.object;

public class IdentifierType$ExInvalid extends Throwable
{
        public IdentifierType$ExInvalid() {
                super();
        }
}
