/*
 * Window listener holding a password change dialog; its one override, for window activation, does
 * nothing, so every window event is ignored.
 */
package archive;

import arc.mf.client.gui.PasswordChangeDialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public final class
DialogWindowListener extends WindowAdapter {
    public
    DialogWindowListener(PasswordChangeDialog dialog) {
        this.dialog = dialog;
    }

    public final void
    windowActivated(WindowEvent event) {
    }

    private PasswordChangeDialog	dialog;
}
