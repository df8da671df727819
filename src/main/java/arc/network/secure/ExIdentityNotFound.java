/*
 * Unchecked exception for a missing X.509 identity, with three message forms: none available at
 * all, none under a given alias, or none matching a certificate's subject name.
 */
package arc.network.secure;

import java.security.cert.X509Certificate;

public class ExIdentityNotFound extends RuntimeException{

    public ExIdentityNotFound(){
        super("There are no identities available.");
    }

    public ExIdentityNotFound(String alias){
        super(String.format("No X.509 identity found with alias '%s'.",
                            alias));
    }
    public ExIdentityNotFound(X509Certificate carrier){
        super(String.format("No X.509 identity found matching certificate '%s'.",
                            carrier.getSubjectDN()));
    }

}
