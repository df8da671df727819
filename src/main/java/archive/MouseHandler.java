/*
 * Mouse listener for the console that shows the popup menu and maps middle-button clicks to
 * clipboard actions. The popup check runs on both press and release because platforms differ on
 * which of the two events is the popup trigger. A middle click pastes, and a Ctrl+middle click
 * copies the selection instead.
 */
package archive;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

final class MouseHandler implements MouseListener {

    private Terminal console;

    private MouseHandler(Terminal console) {
        this.console = console;
    }

    @Override
    public final void mousePressed(MouseEvent e) {

        if (e.isPopupTrigger()) {
            this.console.popupMenu.show(e.getComponent(), e.getX(), e.getY());
        }
    }

    @Override
    public final void mouseEntered(MouseEvent e) {

    }

    @Override
    public final void mouseReleased(MouseEvent e) {

        if (e.isPopupTrigger()) {
            this.console.popupMenu.show(e.getComponent(), e.getX(), e.getY());
        }
    }

    @Override
    public final void mouseClicked(MouseEvent e) {

        // Both bits must be set; for example, a middle click with Ctrl copies and returns before
        // the paste check below.
        if ((e.getModifiers() & (InputEvent.BUTTON2_MASK | InputEvent.CTRL_MASK))
                == (InputEvent.BUTTON2_MASK | InputEvent.CTRL_MASK)) {
            this.console.textArea.copy();
            return;
        }
        // A middle click without Ctrl pastes clipboard text into the console.
        if ((e.getModifiers() & InputEvent.BUTTON2_MASK) == InputEvent.BUTTON2_MASK) {
            this.console.pasteFromClipboard();
        }
    }

    @Override
    public final void mouseExited(MouseEvent e) {

    }

    /**
     * Package-visible entry point; the marker byte is ignored and construction goes through the
     * private constructor.
     */
    MouseHandler(Terminal console, byte marker) {
        this(console);
    }
}
