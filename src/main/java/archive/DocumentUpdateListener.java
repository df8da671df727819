/*
 * Document listener that calls the dialog's notifyListeners on each text insertion or removal;
 * changedUpdate, which Swing uses for attribute changes, does nothing.
 */
package archive;

import arc.mf.client.gui.PasswordChangeDialog;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public final class
DocumentUpdateListener implements DocumentListener {
    public
    DocumentUpdateListener(PasswordChangeDialog dialog) {
        this.dialog = dialog;
    }

    public final void
    insertUpdate(DocumentEvent e) {
        PasswordChangeDialog.notifyListeners(this.dialog);
    }

    public final void
    removeUpdate(DocumentEvent e) {
        PasswordChangeDialog.notifyListeners(this.dialog);
    }

    public final void
    changedUpdate(DocumentEvent e) {
    }

    private PasswordChangeDialog dialog;
}
