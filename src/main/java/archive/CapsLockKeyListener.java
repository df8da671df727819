/*
 * Refreshes the dialog's caps lock warning on every key press, release and typed event.
 */
package archive;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

final class CapsLockKeyListener implements KeyListener {
	private LoginDialog owner;

	CapsLockKeyListener(LoginDialog dialog) {
		this.owner = dialog;
	}

	@Override
	public final void keyPressed(KeyEvent event) {
		// Each event re-reads the current lock state, so the warning follows toggles while typing.
		this.owner.setCapsLockWarning(LoginDialog.capsLockState(this.owner));
	}

	@Override
	public final void keyReleased(KeyEvent event) {
		this.owner.setCapsLockWarning(LoginDialog.capsLockState(this.owner));
	}

	@Override
	public final void keyTyped(KeyEvent event) {
		this.owner.setCapsLockWarning(LoginDialog.capsLockState(this.owner));
	}
}
