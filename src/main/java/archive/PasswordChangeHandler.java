/*
 * Forwards each string the password-change dialog delivers to
 * SessionManager.checkPasswordStrength, along with the two dialogs it was built with.
 */
package archive;

import arc.mf.client.gui.PasswordChangeDialog;

final class PasswordChangeHandler implements StringCallback {
    private PasswordChangeDialog dialog;
    private LoginDialog loginDialog;

    PasswordChangeHandler(PasswordChangeDialog p, LoginDialog d) {
        this.dialog = p;
        this.loginDialog = d;
    }

    @Override
    public final void handle(String s) {
        SessionManager.checkPasswordStrength(this.dialog, this.loginDialog, s);
    }
}
