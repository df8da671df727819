/*
 * BusyFrame subclass that asks the user before exiting and, when packed, sizes itself to half the
 * screen and centres itself. Window events go to a WindowCloseAdapter. confirmExit shows a Yes/No
 * dialog and ends the process with status 0 on Yes.
 */
package archive;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;

import javax.swing.JOptionPane;

public class ExitConfirmFrame extends BusyFrame
{
    String appName;

    public ExitConfirmFrame(String appName)
    {
		this.appName = appName;
		// The close button does not dispose the frame by itself; closing is left to the registered
		// listener.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowCloseAdapter(this));
    }

    @Override
    public void pack()
    {
		super.pack();

		// Centre the app
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension defaultSize = null;

		if (defaultSize == null)
		{
			// Half the screen in each dimension, e.g. a 1920x1080 screen gives a 960x540 frame.
			setSize(screenSize.width / 2, screenSize.height / 2);
		}
		else
		{
			setSize(defaultSize);
		}

		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension size = getSize();
		// Centres the frame, e.g. ((1920-960)/2, (1080-540)/2) = (480, 270); Math.max keeps the
		// origin on screen when the frame is larger.
		setLocation(Math.max(0, (screen.width - size.width) / 2), Math.max(0, (screen.height - size.height) / 2));
    }

    // Asks the user to confirm before exiting; "Yes" terminates the application
    static void confirmExit(ExitConfirmFrame frame, WindowEvent event)
    {
		Object[] options = { "Yes", "No" };

		int choice = JOptionPane.showOptionDialog(frame, "Do you wish to exit " + frame.appName + "?",
				"Confirm exit", JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[1]);

		// Index 0 is "Yes"; "No" (1) and closing the dialog (CLOSED_OPTION, -1) leave the
		// application running.
		if (choice == 0)
		{
			ProcessExit.exit(0);
		}
    }
}
