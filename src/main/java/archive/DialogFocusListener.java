/*
 * Keeps the dialog's caps-lock warning current with focus: gaining focus shows the warning only
 * when caps lock is on, and losing focus always clears it.
 */
package archive;

import arc.mf.client.gui.PasswordChangeDialog;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

public final class
DialogFocusListener implements FocusListener {
    public
    DialogFocusListener(PasswordChangeDialog dialog) {
        this.dialog = dialog;
    }

    public final void
    focusGained(FocusEvent e) {
        this.dialog.setCapsLockWarning(PasswordChangeDialog.isCapsLockOn());
    }

    public final void
    focusLost(FocusEvent e) {
        this.dialog.setCapsLockWarning(false);
    }

    private PasswordChangeDialog	dialog;
}
