/*
 * Ties one modal dialog to its owner window by listening to both. While linked, the dialog sits on
 * DialogPositioner's modal stack. Activating the owner raises all stacked modals.
 */
package archive;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class ModalDialogLink extends WindowAdapter {
    private Window owner;
    private Window dialog;

    public ModalDialogLink(Window owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
        this.owner.addWindowListener(this);
        this.dialog.addWindowListener(this);
        DialogPositioner.modalDialogs.add(dialog);
    }

    @Override
    public final void windowClosed(WindowEvent e) {
        // Closing either the owner or the dialog unregisters this link from both windows and drops
        // the dialog from the stack.
        this.owner.removeWindowListener(this);
        this.dialog.removeWindowListener(this);
        DialogPositioner.modalDialogs.remove(this.dialog);
    }

    @Override
    public final void windowActivated(WindowEvent e) {
        if (e.getSource().equals(this.owner)) {
            DialogPositioner.bringModalsToFront();
        }
    }
}
