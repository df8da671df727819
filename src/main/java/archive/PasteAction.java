/*
 * Menu action that pastes clipboard text into the console, then disables the console's paste menu
 * item.
 */
package archive;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PasteAction implements ActionListener {

    private Terminal console;

    PasteAction(Terminal console) {
        this.console = console;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {

        this.console.pasteFromClipboard();
        this.console.pasteItem.setEnabled(false);
    }
}
