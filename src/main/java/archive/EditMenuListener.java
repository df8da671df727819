/*
 * Keeps a terminal's edit popup menu in step with the text area selection and the system
 * clipboard, adjusting the owner's copy, cut and paste items just before the menu opens; the other
 * popup events do nothing.
 */
package archive;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

final class EditMenuListener implements PopupMenuListener {
    private Terminal owner;
    private EditMenuListener(Terminal owner) {
        this.owner = owner;
    }

    @Override
    public final void popupMenuCanceled(PopupMenuEvent evt) {
    }

    @Override
    public final void popupMenuWillBecomeInvisible(PopupMenuEvent evt) {
        return;
    }

    @Override
    public final void popupMenuWillBecomeVisible(PopupMenuEvent evt) {
        // Copy and cut are set on every opening; paste is only switched on here.
        if (owner.textArea.getSelectedText() == null) {
            //
            // No selection
            //
            owner.copyItem.setEnabled(false);
            owner.cutItem.setEnabled(false);
        } else {
            //
            // Active selection, allow copy or cut
            //
            owner.copyItem.setEnabled(true);
            // Cut also requires the owner to report that it is on its last line, so a selection
            // elsewhere can be copied but not cut.
            owner.cutItem.setEnabled(owner.isOnLastLine());
        }
        //
        // Data in the clipboard
        //
        Toolkit tk = Toolkit.getDefaultToolkit();
        Clipboard clipboard = tk.getSystemClipboard();
        // Only string content enables paste; any other clipboard data leaves paste as it was.
        if (clipboard.isDataFlavorAvailable(DataFlavor.stringFlavor)) {
            owner.pasteItem.setEnabled(true);
        }
    }

    /**
     * Package-level entry that hands the owner to the private constructor; the byte argument is
     * ignored.
     */
    EditMenuListener(Terminal owner, byte unused) {
        this(owner);
    }
}
