package arc.network;

import java.io.IOException;

/**
 * A failure while sending or receiving over the network.
 */
public class ExIO extends IOException {

    public ExIO(String msg) {
        super(msg);
    }

    /**
     * The underlying failure is kept as the cause.
     */
    public ExIO(String msg, Throwable cause) {
        super(msg, cause);
    }
}
