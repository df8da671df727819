/*
 * Selects all text in the proxy port field on focus so typing replaces it; focus loss does
 * nothing.
 */
package archive;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

final class ProxyPortFocusListener implements FocusListener {
	private LoginDialog owner;

	ProxyPortFocusListener(LoginDialog dialog) {
		this.owner = dialog;
	}

	@Override
	public final void focusGained(FocusEvent event) {
		this.owner.proxyPortField.selectAll();
	}

	@Override
	public final void focusLost(FocusEvent event) {
	}
}
