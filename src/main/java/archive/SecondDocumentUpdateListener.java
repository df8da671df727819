/*
 * Document listener that calls the dialog's refreshButtons on each text insertion or removal;
 * changedUpdate, used for attribute changes, does nothing.
 */
package archive;

import arc.mf.client.gui.PasswordChangeDialog;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public final class
SecondDocumentUpdateListener
		implements DocumentListener {
    public
    SecondDocumentUpdateListener(PasswordChangeDialog dialog) {
        this.dialog = dialog;
    }

    public final void
    insertUpdate(DocumentEvent e) {
        PasswordChangeDialog.refreshButtons(this.dialog);
    }

    public final void
    removeUpdate(DocumentEvent e) {
        PasswordChangeDialog.refreshButtons(this.dialog);
    }

    public final void
    changedUpdate(DocumentEvent e) {
    }

    private PasswordChangeDialog	dialog;
}
