/*
 * Selects all text in the password field on focus so typing replaces it; focus loss does nothing.
 */
package archive;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

final class PasswordFocusListener implements FocusListener {
	private LoginDialog owner;

	PasswordFocusListener(LoginDialog dialog) {
		this.owner = dialog;
	}

	@Override
	public final void focusGained(FocusEvent event) {
		this.owner.passwordField.selectAll();
	}

	@Override
	public final void focusLost(FocusEvent event) {
	}
}
