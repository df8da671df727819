/*
 * Selects all text in the proxy user field on focus so typing replaces it; focus loss does
 * nothing.
 */
package archive;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

final class ProxyUserFocusListener implements FocusListener {
	private LoginDialog owner;

	ProxyUserFocusListener(LoginDialog dialog) {
		this.owner = dialog;
	}

	@Override
	public final void focusGained(FocusEvent event) {
		this.owner.proxyUserField.selectAll();
	}

	@Override
	public final void focusLost(FocusEvent event) {
	}
}
