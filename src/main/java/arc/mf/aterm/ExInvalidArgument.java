/*
 * Unchecked exception that carries only a message string.
 */
package arc.mf.aterm;

public class ExInvalidArgument extends RuntimeException {

    public ExInvalidArgument(String msg) {
        super(msg);
    }

}
