/*
 * Menu action that copies the text area's selection to the clipboard, then disables the console's
 * copy menu item.
 */
package archive;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CopyAction implements ActionListener {

    private Terminal console;

    CopyAction(Terminal console) {
        this.console = console;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {

        this.console.textArea.copy();
        this.console.copyItem.setEnabled(false);
    }
}
