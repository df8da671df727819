/*
 * Selects all text in the proxy password field on focus so new input replaces it; focus loss does
 * nothing.
 */
package archive;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

final class ProxyPasswordFocusListener implements FocusListener {
	private LoginDialog owner;

	ProxyPasswordFocusListener(LoginDialog dialog) {
		this.owner = dialog;
	}

	@Override
	public final void focusGained(FocusEvent event) {
		this.owner.proxyPasswordField.selectAll();
	}

	@Override
	public final void focusLost(FocusEvent event) {
	}
}
