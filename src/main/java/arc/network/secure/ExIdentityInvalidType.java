/*
 * Unchecked exception reporting that the key store entry under an alias is not an identity entry,
 * naming the entry's runtime class.
 */
package arc.network.secure;

import java.security.KeyStore;

public class ExIdentityInvalidType extends RuntimeException{

    public ExIdentityInvalidType(String alias, KeyStore.Entry entry){
        super(String.format("Entry with alias '%s' is not a secure identity entry.  It is of type '%s'.", alias, entry.getClass()));
    }


}
