package archive;

import arc.mf.client.gui.PasswordChangeDialog;

import java.awt.Color;

import javax.swing.plaf.basic.BasicProgressBarUI;

/*
 * Very simple extension which paints the progress bar's
 * selection colours in black.
 */
public final class
SelectionColorProgressUI
        extends BasicProgressBarUI {
    /**
     * The dialog argument is accepted for a uniform constructor but not kept.
     */
    public
    SelectionColorProgressUI(PasswordChangeDialog dialog) {
    }

    protected final Color
    getSelectionForeground() {
        // Text over both filled and unfilled parts of the bar is drawn in black.
        return Color.BLACK;
    }

    protected final Color
    getSelectionBackground() {
        return Color.BLACK;
    }
}
