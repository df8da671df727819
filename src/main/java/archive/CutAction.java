/*
 * Menu action that cuts the text area's selection to the clipboard, then disables the console's
 * cut menu item.
 */
package archive;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CutAction implements ActionListener {

    private Terminal console;

    CutAction(Terminal console) {
        this.console = console;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {

        this.console.textArea.cut();
        this.console.cutItem.setEnabled(false);
    }
}
