/*
 * Plain message with public fields; priority is MEDIUM unless assigned.
 */
package arc.mail;

public final class Message {
    public String subject;
    public String sender;
    public String body;
    public String mimeType;
    public Message.Priority priority = Message.Priority.MEDIUM;

    public enum Priority {
            /**
             * Levels run inversely: HIGH is 1, MEDIUM is 3, LOW is 5.
             */
            LOW(5), MEDIUM(3), HIGH(1);

            private int level;

            Priority(int level) {
                this.level = level;
            }
        }
}
