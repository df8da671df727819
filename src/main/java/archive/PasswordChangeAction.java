/*
 * Action listener that closes the given password change dialog with the CHANGE action, through the
 * dialog's static closeWith helper.
 */
package archive;

import arc.mf.client.gui.PasswordChangeDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class PasswordChangeAction implements ActionListener {

  private PasswordChangeDialog dialog;

  public PasswordChangeAction(PasswordChangeDialog dialog) {
    this.dialog = dialog;
  }

  final public void actionPerformed(ActionEvent event) {
    PasswordChangeDialog.closeWith(this.dialog, PasswordChangeDialog.Action.CHANGE);
  }

}
