package archive;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Adapter class to forward window closing events to the owning dialog.
 *
 */
final class LoginDialogCloseAdapter extends WindowAdapter {

    private LoginDialog owner;

    LoginDialogCloseAdapter(final LoginDialog owner) {
        this.owner = owner;
    }

    /**
     * Forwards closing, not closed, events to the dialog's windowClosed.
     */
    public final void windowClosing(final WindowEvent event) {
        // Only closing is overridden; all other window events keep WindowAdapter's empty defaults.
        LoginDialog.closeDialog(this.owner, event);
    }

}
