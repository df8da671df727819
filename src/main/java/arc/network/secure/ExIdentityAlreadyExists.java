/*
 * Unchecked exception whose message reports that the entry under a given alias already holds a
 * matching identity.
 */
package arc.network.secure;

public class ExIdentityAlreadyExists extends RuntimeException{

    public ExIdentityAlreadyExists(String alias){
        super(String.format("Entry with alias '%s' already contains matching identity.", alias));
    }


}
