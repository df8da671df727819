/*
 * Action listener that closes its password change dialog with the CANCEL action whenever the bound
 * control fires.
 */
package archive;

import arc.mf.client.gui.PasswordChangeDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class
CancelButtonListener implements ActionListener {
    public
    CancelButtonListener(PasswordChangeDialog dialog) {
        this.dialog = dialog;
    }

    public final void
    actionPerformed(ActionEvent e) {
        PasswordChangeDialog.closeWith(this.dialog, PasswordChangeDialog.Action.CANCEL);
    }

    private PasswordChangeDialog dialog;
}
