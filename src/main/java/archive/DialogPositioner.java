/*
 * Centres a window over a parent window, or over the whole screen when there is no parent, then
 * clamps it inside the screen. For a modal dialog with a parent, centerOn also creates a
 * ModalDialogLink, which pushes the dialog onto the shared modalDialogs stack. When a linked owner
 * is activated, bringModalsToFront raises every dialog on that stack.
 */
package archive;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.util.Iterator;
import java.util.Stack;

public final class DialogPositioner {
    static Stack modalDialogs = new Stack();

    public static void centerOn(Window parent, Window child, int fudge) {
        final Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        int parentStartX = 0;
        int parentStartY = 0;
        int parentWidth = screen.width;
        int parentHeight = screen.height;
        if (parent == null) {
            parentStartX = 0;
            parentStartY = 0;
        } else {
            parentStartX = parent.getX();
            parentStartY = parent.getY();
            parentWidth = parent.getWidth();
            parentHeight = parent.getHeight();
        }
        // Example: a parent at (100,50) sized 800x600 and a child sized 400x300 give startX = 100
        // + 200 = 300 and startY = 50 + 150 = 200.
        int startX = parentStartX + (parentWidth - child.getWidth()) / 2;
        int startY = parentStartY + (parentHeight - child.getHeight()) / 2;
        if (startX + child.getWidth() > screen.width) {
            startX = screen.width - child.getWidth();
        }
        // The lower clamps run after the upper ones, so a child larger than the screen ends at 0
        // rather than at a negative position.
        if (startX < 0) {
            startX = 0;
        }
        if (startY + child.getHeight() > screen.height) {
            startY = screen.height - child.getHeight();
        }
        if (startY < 0) {
            startY = 0;
        }
        child.setLocation(startX, startY);
        linkModalDialog(parent, child);
    }

    private static synchronized void linkModalDialog(Window parentWindow, Window childWindow) {
        if (!(childWindow instanceof Dialog)) {
            return;
        }
        final Dialog childDialog = (Dialog) childWindow;
        if (!childDialog.isModal()) {
            return;
        }
        if (parentWindow != null) {
            new ModalDialogLink(parentWindow, childDialog);
        }
    }

    /**
     * Iterates in stack order, so the most recently linked dialog is raised last and ends up
     * frontmost.
     */
    static synchronized void bringModalsToFront() {
        final Iterator openDialogs = DialogPositioner.modalDialogs.iterator();
        while (openDialogs.hasNext()) {
            final Window window = (Window) openDialogs.next();
            window.toFront();
        }
    }
}
