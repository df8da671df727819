/*
 * Mouse wheel listener for the console that uses Ctrl with unit scrolling to change the font size.
 * Other wheel events are passed on to the scroll pane's own wheel listeners until one of them
 * consumes the event.
 */
package archive;

import java.awt.event.InputEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

final class WheelHandler implements MouseWheelListener {

    private Terminal console;

    private WheelHandler(Terminal console) {

        this.console = console;
    }

    @Override
    public final void mouseWheelMoved(MouseWheelEvent e) {

        // Only unit scrolls with Ctrl held change the font; block scrolls and wheel movement
        // without Ctrl fall through to the scroll pane.
        if ((e.getModifiers() & InputEvent.CTRL_MASK) == InputEvent.CTRL_MASK
                && e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) {

            int amount = e.getWheelRotation();
            // The rotation is added straight to the size: size 12 with rotation -1 gives 11, and
            // rotation 2 gives 14. No bounds are checked here.
            int size = this.console.getFontSize() + amount;
            this.console.setFontSize(size);
            e.consume();
        }
        // The event is passed to the scroll pane's listeners in order and stops at the first one
        // that consumes it.
        if (!e.isConsumed()) {

            MouseWheelListener[] l = this.console.scrollPane.getMouseWheelListeners();
            if (l != null) {
                for (int i = 0; i < l.length; i++) {
                    l[i].mouseWheelMoved(e);
                    if (e.isConsumed()) {
                        return;
                    }
                }
            }
        }
    }

    WheelHandler(Terminal console, byte marker) {
        this(console);
    }
}
