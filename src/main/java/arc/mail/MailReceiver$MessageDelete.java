/*
 * Whether a received message is deleted: yes, no, or the processor decides.
 */
package arc.mail;

public enum MailReceiver$MessageDelete {
        YES, NO, PROCESSOR_WILL_DECIDE;
    }
