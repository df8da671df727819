/*
 * Unchecked exception whose message embeds the alias collection, formatted by its toString, under
 * which multiple X.509 certificates matched.
 */
package arc.network.secure;

import java.util.Collection;

public class ExTrustMultipleFound  extends RuntimeException{

    public ExTrustMultipleFound(Collection matched){
        super(String.format("Multiple X.509 certificates found with aliases '%s'.",
                            matched));
    }


}
