/*
 * Shows a frame with a one-line status bar along its bottom edge and switches the window cursor
 * between wait and default as nested work starts and ends. showBusy and hideBusy keep a shared
 * count, so calls must come in pairs, and only the outermost pair changes the cursor. A cursor
 * change made on the Swing event thread is applied at once. From any other thread it is queued as
 * a CursorUpdater, which also calls onCursorChanged.
 */
package archive;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class BusyFrame extends JFrame
{
	private JPanel statusPanel;
	private JLabel statusLabel;

    /**
     * Nesting depth of showBusy calls; the cursor only changes when this goes from 0 to 1 or from
     * 1 back to 0.
     */
    private int busyCount;
	private Dimension savedSize;

    public BusyFrame()
    {
		Container contentPane = getContentPane();

		// Create the status bar
		statusPanel = new JPanel(new BorderLayout());

		// Add statusbar
		JPanel bottom = statusPanel;

		JPanel statusBar = new JPanel(new GridBagLayout());
		statusBar.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
		// The fixed height of 24 sizes the bar, and BorderLayout.SOUTH stretches it across the
		// frame's width.
		statusBar.setPreferredSize(new Dimension(100, 24));

		statusLabel = new JLabel();

		GridBagConstraints constraints = new GridBagConstraints();

		// Giving the label all the spare space and anchoring it WEST keeps the text at the left
		// edge instead of centred.
		constraints.weightx = 1;
		constraints.weighty = 1;
		constraints.anchor = GridBagConstraints.WEST;

		statusBar.add(statusLabel, constraints);
		bottom.add(statusBar, BorderLayout.SOUTH);

		// Layout the widgets in the frame
		contentPane.add(statusPanel);

        busyCount = 0;
		savedSize = null;
    }

	public final synchronized void showBusy()
    {
        // Post-increment: for two nested calls the first sees 0 and sets the wait cursor, and the
        // second sees 1 and does nothing.
        if(busyCount++ == 0)
        {
	        setBusyCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }
    }

	public final synchronized void hideBusy()
    {
        // Pre-decrement, so only the hideBusy that brings the count back to zero restores the
        // default cursor.
        if(--busyCount == 0)
        {
	        setBusyCursor(Cursor.getDefaultCursor());
        }
    }

    private void setBusyCursor(Cursor busyCursor)
    {
        // Swing components are only touched on the event thread; calls from other threads hand the
        // change to invokeLater.
        if (SwingUtilities.isEventDispatchThread())
        {
            this.setCursor(busyCursor);
        }
        else
        {
            try
            {
                SwingUtilities.invokeLater(new CursorUpdater(this, busyCursor));
            }
            catch (Throwable t)
            {
            	// Ignore the error
            }
        }
    }

	/**
	 * Empty hook for subclasses; CursorUpdater calls it with true when the wait cursor was applied
	 * and false otherwise.
	 */
	protected void onCursorChanged(boolean busy)
	{
	}
}
