package arc.network;

/**
 * The stream ended before the data that was expected.
 */
public class ExEOS extends ExIO {

    public ExEOS() {
        // The message is fixed and carries no cause.
        super("Unexpected end of stream");
    }
}
