package archive;

import arc.mf.client.gui.PasswordChangeDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Action listener that deliberately does nothing on any event.
 */
public final class
NoOpActionListener implements ActionListener {
    /**
     * The dialog argument is ignored and not stored.
     */
    public
    NoOpActionListener(PasswordChangeDialog dialog) {
    }

    public final void
    actionPerformed(ActionEvent e) {
    }
}
