/*
 * Unchecked exception reporting that the key store entry under an alias is not a trusted
 * certificate entry, naming its runtime class.
 */
package arc.network.secure;

import java.security.KeyStore;

public class ExTrustInvalidType extends RuntimeException{

    public ExTrustInvalidType(String alias, KeyStore.Entry entry){
        super(String.format("Entry with alias '%s' is not a trusted certificate entry.  It is of type '%s'.", alias, entry.getClass()));
    }


}
