/*
 * Classifies a connection from encryption and trust flags; any unencrypted connection is OPEN.
 */
package arc.mf.client;

public enum ConnectionSecurityStatus {
    UNKNOWN, OPEN, UNTRUSTED, TRUSTED;

    public static ConnectionSecurityStatus fromFlags(
            boolean isEncrypted,  boolean isTrusted) {

        return isEncrypted ? (isTrusted ? TRUSTED : UNTRUSTED) : OPEN;
    }
}
