/*
 * Runnable that BusyFrame queues onto the Swing event thread; it applies the cursor and then
 * reports to the frame whether it is now busy.
 */
package archive;

import java.awt.Cursor;

final class CursorUpdater implements java.lang.Runnable
{
    private BusyFrame frame;

    private Cursor cursor;

    public CursorUpdater(BusyFrame frame, Cursor cursor)
    {
        this.frame = frame;

        this.cursor = cursor;
    }

    @Override
    public final void run()
    {
        frame.setCursor(cursor);

		// Busy is judged from the cursor type, so only WAIT_CURSOR reports true.
		if (cursor.getType() == Cursor.WAIT_CURSOR)
		{
			frame.onCursorChanged(true);
		}
		else
		{
			frame.onCursorChanged(false);
		}
    }
}
