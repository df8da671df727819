package archive;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

/**
 * Selects the domain text on entry and reloads the provider list on exit.
 */
final class FocusUpdateHandler implements FocusListener {
  private LoginDialog dialog;

  FocusUpdateHandler(LoginDialog dialog) {
    this.dialog = dialog;
  }
  
  /**
   * When the domain field gains focus, we select the entire text.
   */
  final public void focusGained(FocusEvent e) {
    dialog.domainField.selectAll();
  }
  
  /**
   * When the domain field loses focus, the list of providers is reloaded.
   */
  final public void focusLost(FocusEvent e) {
    // Runs on every focus loss, even when the domain text is unchanged.
    LoginDialog.reloadProviders(dialog);
  }
}
