/*
 * Supplies the password the key store manager uses for its entries and key manager.
 */
package archive;

public interface PasswordSource {
    char[] getPassword();
}
