package archive;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Window adapter for handling window close events.
 */
final class WindowCloseAdapter extends WindowAdapter {

  /**
   * Close events go to this frame, which decides whether to exit.
   */
  private ExitConfirmFrame owner;

  /**
   * Creates adapter for the specified owner.
   * 
   * @param owner
   *          The owner frame.
   */
  WindowCloseAdapter(ExitConfirmFrame owner) {

    this.owner = owner;
  }

  @Override
  public final void windowClosing(WindowEvent e) {

    // Passes only the closing event; other window events are ignored.
    ExitConfirmFrame.confirmExit(owner, e);
  }
}
