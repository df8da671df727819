/*
 * Selects all text in the user field on focus so typing replaces it; focus loss does nothing.
 */
package archive;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

final class UserFocusListener implements FocusListener {
	private LoginDialog owner;

	UserFocusListener(LoginDialog dialog) {
		this.owner = dialog;
	}

	@Override
	public final void focusGained(FocusEvent event) {
		this.owner.userField.selectAll();
	}

	@Override
	public final void focusLost(FocusEvent event) {
	}
}
