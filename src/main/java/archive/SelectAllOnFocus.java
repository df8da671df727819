package archive;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

/**
 * A focus listener that selects the entire contents of the text field
 * as soon as it gains focus.
 */
final class SelectAllOnFocus implements FocusListener {
  /**
   * Held only to reach the port field; no other state is kept.
   */
  private LoginDialog dialog;

  SelectAllOnFocus(LoginDialog dialog) {
    this.dialog = dialog;
  }
  
  /**
   * When the port field gains focus, we select the entire text.
   */
  final public void focusGained(FocusEvent e) {
    dialog.portField.selectAll();
  }

  /**
   * Losing focus leaves the selection as it is.
   */
  final public void focusLost(FocusEvent e) {}
}
