/*
 * Reacts only to window activation, asking the dialog to move focus to an empty field each time.
 */
package archive;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class DialogClosingListener extends WindowAdapter {
	private LoginDialog owner;

	DialogClosingListener(LoginDialog dialog) {
		this.owner = dialog;
	}

	@Override
	public final void windowActivated(WindowEvent event) {
		this.owner.focusEmptyField();
	}
}
