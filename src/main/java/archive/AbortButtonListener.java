/*
 * Forwards clicks on the status panel's abort button to the Terminal that owns that panel, which
 * aborts its modes.
 */
package archive;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Action listner for abort button */
final class AbortButtonListener implements ActionListener {
    private ConnectionStatusPanel owner;
    
    AbortButtonListener(ConnectionStatusPanel owner) {
        this.owner = owner;
    }
    
    public final void actionPerformed(ActionEvent event) {
        owner.owner.abortModes();
    }
}
