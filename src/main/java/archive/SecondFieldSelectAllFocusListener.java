/*
 * Focus listener that selects all text in the dialog's confirm-password field whenever focus
 * arrives; losing focus does nothing.
 */
package archive;

import arc.mf.client.gui.PasswordChangeDialog;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

public final class
SecondFieldSelectAllFocusListener implements FocusListener {
    public
    SecondFieldSelectAllFocusListener(PasswordChangeDialog dialog) {
        this.dialog = dialog;
    }

    public final void
    focusGained(FocusEvent e) {
        PasswordChangeDialog.getConfirmPasswordField(this.dialog).selectAll();
    }

    public final void
    focusLost(FocusEvent e) {
    }

    private PasswordChangeDialog dialog;
}
