/*
 * Unchecked exception whose message embeds the given alias collection, formatted by its toString,
 * as the aliases of multiple X.509 identities found.
 */
package arc.network.secure;

import java.util.Collection;

public class ExIdentityMultipleFound  extends RuntimeException{

    public ExIdentityMultipleFound(Collection aliases){

        super(String.format("Multiple X.509 identities found with aliases '%s'.",
                            aliases));
    }


}
