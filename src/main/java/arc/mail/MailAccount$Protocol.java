package arc.mail;

/**
 * Mail access protocol.
 */
public enum MailAccount$Protocol {
        POP, IMAP
    }
