/*
 * Unchecked exception for a missing X.509 certificate, reported either by alias or by the subject
 * name of the certificate that had no match.
 */
package arc.network.secure;

import java.security.cert.X509Certificate;

public class ExTrustNotFound extends RuntimeException{
    public ExTrustNotFound(String alias){
        super(String.format("No X.509 certificate found with alias '%s'.", alias));
    }

    public ExTrustNotFound(X509Certificate handle){
        super(String.format("No X.509 certificate found matching certificate '%s'.", handle.getSubjectDN()));
    }

}
