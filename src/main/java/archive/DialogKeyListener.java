/*
 * Re-checks the caps-lock state on every key press, release and typed character and passes the
 * result to the dialog's warning, so toggling caps lock while typing shows or hides the warning at
 * once.
 */
package archive;

import arc.mf.client.gui.PasswordChangeDialog;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

public final class
DialogKeyListener implements KeyListener {
    public
    DialogKeyListener(PasswordChangeDialog dialog) {
        this.dialog = dialog;
    }

    public final void
    keyPressed(KeyEvent e) {
        this.dialog.setCapsLockWarning(PasswordChangeDialog.isCapsLockOn());
    }

    public final void
    keyReleased(KeyEvent e) {
        this.dialog.setCapsLockWarning(PasswordChangeDialog.isCapsLockOn());
    }

    public final void
    keyTyped(KeyEvent e) {
        this.dialog.setCapsLockWarning(PasswordChangeDialog.isCapsLockOn());
    }

    private PasswordChangeDialog	dialog;
}
