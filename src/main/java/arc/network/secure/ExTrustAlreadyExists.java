/*
 * Unchecked exception stating that the entry under a given alias already contains a matching
 * certificate.
 */
package arc.network.secure;

public class ExTrustAlreadyExists extends RuntimeException{

    public ExTrustAlreadyExists(String alias){
        super(String.format("Entry with alias '%s' already contains matching certificate.", alias));
    }


}
