package archive;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Encapsulates a service invocation.
 * <p><OL><LI>
 * Create an instance of this class, passing in a connection, the name of the service and its arguments.
 * <LI>Then call {@link #execute} to execute the request.
 * <LI>
 * Optionally call {@link #close} to close the connection if the request has not been executed.
 * </OL>
 */
public final class ServiceCall {

    /**
     * Copied in the constructor and set to null once the request is sent or closed; null marks the
     * call as spent.
     */
    private ServerConnection connection;
    private ServerTarget target;
    private String serviceName;
    private String extraArgs;
    /**
     * Null when no tickets were pre-allocated; otherwise merged with the uploads on execute.
     */
    public List ticketIds;
    private ExecRequest backgroundSpec;

    /**
     * Construct a service call.
     *
     * @param connection   A connection for this request. The connection is copied - the caller should dispose of
     *                     the connection once this call is made.
     * @param serviceName  The name of the service.
     * @param extraArgs    The arguments between the service tag and output tag.
     * @param inputTickets The number of ticket ids to pre-allocate.
     */
    public ServiceCall(final ServerConnection connection, final String serviceName, final String extraArgs,
                       final int inputTickets) {
        // Runs the call against no explicit target and with no background spec.
        this(connection, null, serviceName, extraArgs, inputTickets);
    }

    private ServiceCall(final ServerConnection connection, final ServerTarget target, final String serviceName,
                        final String extraArgs, final int inputTickets) {

        // The target argument is not passed on, so this path always runs with a null target.
        this(connection, null, serviceName, extraArgs, inputTickets, null);
    }

    public ServiceCall(final ServerConnection connection, final ServerTarget target, final String serviceName,
                       final String extraArgs, final int inputTickets, final ExecRequest backgroundSpec) {

        // The call owns this copy and disconnects it later; the caller still owns and disposes of
        // the connection it passed in.
        this.connection = connection.copyConnection(true);
        this.target = target;
        this.serviceName = serviceName;
        this.extraArgs = extraArgs;
        this.backgroundSpec = backgroundSpec;
        // Zero tickets leaves the list null rather than allocating an empty one.
        this.ticketIds = inputTickets == 0 ? null : new ArrayList(inputTickets);
    }

    /**
     * Close the connection if it is still open.
     */
    public final void close() {
        if (this.connection != null) {
            this.connection.disconnect(false);
            this.connection = null;
        }
    }

    private boolean isBackgroundService() {
        // A missing spec counts as a foreground call.
        return this.backgroundSpec == null ? false : this.backgroundSpec.background;
    }

    /**
     * Execute the service. For a background service the inputs are uploaded first and the request is then sent
     * separately.
     *
     * @param uploads The content to be uploaded, or null if none.
     * @param output  a reply destination for the data returned by the service, or null if no data is to be returned.
     * @return The reply.
     */
    public final XmlElement execute(final List uploads, final OutputSink output) {
        // Uploads and pre-allocated tickets go into one list, which is what gets uploaded or sent.
        final List list = Util.combine(uploads, this.ticketIds);

        // Only background calls upload the inputs first; a foreground call sends content and
        // request in one exchange.
        try {
            return isBackgroundService() ? uploadInputs(list, output) : this.connection
                    .executeService(this.target, this.serviceName, this.extraArgs, list, output, this.backgroundSpec);
        } finally {
            close();
        }
    }

    /**
     * Each input is written separately with server.io.write and its returned ticket is collected;
     * the tickets then ride on the request.
     */
    private XmlElement uploadInputs(final List list, final OutputSink output) {
        // Add ticketed content if any
        List tickets = null;
        if (!Util.isEmpty(list)) {

            try {

                tickets = new ArrayList(list.size());

                for (final Iterator i = list.iterator(); i.hasNext(); ) {

                    final ArchiveItem cIn = (ArchiveItem) i.next();
                    final XmlSource request = new XmlSource();
                    if (cIn.path != null) {
                        request.add("type", null, cIn.path);
                    }

                    if (cIn.getFileName() != null) {
                        request.add("ext", null, cIn.getFileName());
                    }

                    if (cIn.comment != null) {
                        request.add("store", null, cIn.comment);
                    }

                    // Each upload is sent as a single complete write.
                    request.writeBoolean("complete", true);

                    final XmlElement uploadReply =
                            this.connection.execute(this.target, "server.io.write", request.document(), cIn, null);
                    // Closed as soon as its upload finishes; the finally block closes every input
                    // again, so close is called twice on each uploaded input.
                    cIn.close();

                    // Throws if the reply has no ticket, which stops the remaining uploads.
                    tickets.add(
                            Long.valueOf(uploadReply.selectLong("ticket")));
                }

            } finally {

                // Always close the input content
                for (final Iterator i = list.iterator(); i.hasNext(); ) {
                    ((ArchiveItem) i.next()).close();
                }
            }
        }

        // With no inputs the tickets stay null and the request carries no input-ticket elements.
        return executeRequest(output, tickets);
    }

    private XmlElement executeRequest(final OutputSink output, final List tickets) {
        try {
            // A second execute, or execute after close, fails here because the connection was
            // cleared.
            if (this.connection == null) {
                throw new Exception("Request has already been executed");
            }

            try {
                // Send the request
                final XmlSource request = new XmlSource();
                populateRequest(request, output, tickets);

                // Background calls return the whole reply; foreground calls return only the
                // reply/response element.
                return isBackgroundService()
                        ? connection.execute("service.execute", request.document(), null, null)
                        : connection.execute("service.execute", request.document(), null, output)
                        .element("reply/response", false);

            } finally {
                // The connection is released and cleared whether or not the request succeeded, so
                // one instance runs once.
                this.connection.disconnect(false);
                this.connection = null;
            }
        } catch (final Throwable e) {
            // Checked exceptions from the connection escape undeclared.
            throw sneakyThrow(e);
        }
    }

    private void populateRequest(final XmlWriterBase request, final OutputSink output, final List tickets) {
        // With no output destination the service is told to produce zero outputs.
        final String outputs = output == null ? "0" : String.valueOf(output.getCapacity());
        request.push("service", new String[]{"name", this.serviceName, "outputs", outputs});

        if (this.extraArgs != null) {
            request.append(this.extraArgs);
        }

        // The service element is closed before the tickets, so input-ticket elements are siblings
        // of service, not children.
        request.pop();
        if (!Util.isEmpty(tickets)) {
            for (final Iterator i = tickets.iterator(); i.hasNext(); ) {
                request.add("input-ticket", ((Long) i.next()).longValue());
            }
        }
        if (isBackgroundService()) {
            // Only reached for background calls, so backgroundSpec is non-null here.
            request.add("background", new String[]{"retain", String.valueOf(this.backgroundSpec.retain), "key", null}, true);
            request.add("reply", null, "last");
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original throwable is rethrown as is; the
        // return type only lets callers write throw.
        throw (T) thrown;
    }
}
