/*
 * Window adapter that hands a password change dialog's closing event to the dialog's static
 * handleWindowClosing; other window events keep WindowAdapter's empty defaults.
 */
package archive;

import arc.mf.client.gui.PasswordChangeDialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public final class PasswordDialogCloser extends WindowAdapter {

  private PasswordChangeDialog dialog;

  public PasswordDialogCloser(PasswordChangeDialog dialog) {
    super();
    this.dialog = dialog;
  }

  final public void windowClosing(WindowEvent event) {
    PasswordChangeDialog.handleWindowClosing(this.dialog, event);
  }
  
}
