package arc.mf.client;

import archive.XmlElement;

/**
 * The state of a running service request, as the server describes it.
 */
public final class ServiceStatus {

    public enum State {
        PENDING, EXECUTING, COMPLETE, ABORT_PENDING, ABORTED, FAILED, SUSPENDED
    }

    public final String description;
    /**
     * Units of work done so far, and in all (-1 when not known).
     */
    public final long count;
    public final long total;
    public final State state;

    /**
     * @param task the task element of a system.session.task.describe reply.
     */
    public ServiceStatus(XmlElement task) {
        // Falls back to the service name when there is no description, then to null.
        description = task.selectStringOr("description", task.selectStringOr("service", null));
        count = task.selectLongOr("count", 0);
        // total defaults to -1, meaning not known, while count defaults to 0.
        total = task.selectLongOr("total", -1);
        String s = task.selectStringOr("state", "pending");
        // Server states are lower case with hyphens, so abort-pending maps to ABORT_PENDING. A
        // state that is not in the enum throws IllegalArgumentException.
        state = State.valueOf(s.toUpperCase().replace('-', '_'));
    }
}
