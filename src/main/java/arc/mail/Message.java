package arc.mail;

/**
 * Outgoing mail message, with priority MEDIUM unless set.
 */
public final class Message {
    public String subject;
    public String sender;
    public String body;
    public Message$Priority priority = Message$Priority.MEDIUM;
}
