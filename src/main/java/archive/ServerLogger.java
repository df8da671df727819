package archive;

/**
 * The server connection the file compiler reports to while it imports.
 */
public final class ServerLogger {

    final ServerConnection connection;

    /**
     * The connection is stored as given; a null connection is not rejected here.
     */
    public ServerLogger(ServerConnection connection) {
        this.connection = connection;
    }
}
