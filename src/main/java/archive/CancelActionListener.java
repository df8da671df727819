/*
 * Ends the login dialog with result code 2 when the action fires; the login action uses code 1.
 */
package archive;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelActionListener implements ActionListener {
	private LoginDialog owner;

	CancelActionListener(LoginDialog dialog) {
		this.owner = dialog;
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		LoginDialog.finishDialog(this.owner, 2);
	}
}
