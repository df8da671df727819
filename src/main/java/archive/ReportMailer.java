/*
 * Builds an HTML report message for a test outcome and gives it high priority when the test
 * failed; the method then ends by throwing.
 */
package archive;

import arc.mail.Message;
import arc.shell.test.TestCmd;

public final class ReportMailer {

    public MailAccountHolder mailer = new MailAccountHolder();

    public final void sendReport(TestCmd.Outcome outcome, String subject, String sender) {
        try {
            final Message message = new Message();
            message.subject = subject;
            message.sender = sender;
            message.mimeType = "text/html";
            // Only FAIL changes the priority; every other outcome keeps the message's default.
            switch (outcome) {
                case FAIL:
                    message.priority = Message.Priority.HIGH;
                    break;
                default:
                    break;
            }
            // No 'from' address is ever set on the mailer, so sending always fails.
            throw new Exception("The 'from' must be set in order to send a message.");
        } catch (Throwable e) {
            // Any exception propagates unwrapped even though sendReport declares none.
            throw sneakyThrow(e);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
