/*
 * Unchecked exception wrapping a key store failure with a message and its cause.
 */
package arc.network.secure;

public class  ExKeyStoreProblem extends RuntimeException{


    public ExKeyStoreProblem(String message, Throwable cause){
        super(message, cause);
    }

}
