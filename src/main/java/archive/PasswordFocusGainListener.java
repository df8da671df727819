/*
 * Shows the caps lock warning while the field has focus, using the current lock state, and always
 * hides it on focus loss.
 */
package archive;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

final class PasswordFocusGainListener implements FocusListener {
	private LoginDialog owner;

	PasswordFocusGainListener(LoginDialog dialog) {
		this.owner = dialog;
	}

	@Override
	public final void focusGained(FocusEvent event) {
		this.owner.setCapsLockWarning(LoginDialog.capsLockState(this.owner));
	}

	@Override
	public final void focusLost(FocusEvent event) {
		this.owner.setCapsLockWarning(false);
	}
}
