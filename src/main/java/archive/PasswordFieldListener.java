/*
 * Document listener that refreshes the password change dialog's buttons whenever text is inserted
 * into or removed from a watched document. Attribute changes, reported through changedUpdate,
 * leave the buttons alone.
 */
package archive;

import arc.mf.client.gui.PasswordChangeDialog;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public final class PasswordFieldListener implements DocumentListener {

  private PasswordChangeDialog dialog;

  public PasswordFieldListener(PasswordChangeDialog dialog) {
    this.dialog = dialog;
  }

  final public void changedUpdate(DocumentEvent event) {
    // ignored
  }

  final public void insertUpdate(DocumentEvent event) {
    PasswordChangeDialog.refreshButtons(this.dialog);
  }

  final public void removeUpdate(DocumentEvent event) {
    PasswordChangeDialog.refreshButtons(this.dialog);
  }

}
