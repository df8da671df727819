/*
 * Item listener that recomputes the login dialog's security warning from its current transport and
 * untrusted setting whenever a selection changes.
 */
package archive;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class RefreshOnItemChange implements ItemListener {
  private LoginDialog dialog;

  RefreshOnItemChange(LoginDialog dialog) {
    this.dialog = dialog;
  }
  
  final public void itemStateChanged(ItemEvent e) {
    // Refresh the security warning when the selection changes.
    dialog.setSecurityWarning(dialog.getTransport(), dialog.isUntrustedAllowed());
  }
}
