/*
 * On a new transport selection, resets the port to that transport's default and refreshes the
 * security warning.
 */
package archive;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class TransportSelectionListener implements ItemListener {
	private LoginDialog owner;

	TransportSelectionListener(LoginDialog dialog) {
		this.owner = dialog;
	}

	@Override
	public final void itemStateChanged(ItemEvent event) {
		if(event.getStateChange() == 1) {
			String transport = this.owner.transportBox.getSelectedItem().toString();
			// The match is exact and case-sensitive: "HTTP" gives 80, "HTTPS" gives 443, and any
			// other name gives 1967.
			if(transport.equals("HTTP")) {
				this.owner.portField.setText("80");
			} else if(transport.equals("HTTPS")) {
				this.owner.portField.setText("443");
			} else {
				this.owner.portField.setText("1967");
			}

			// The warning is refreshed with the dialog's current untrusted setting after the port
			// changes.
			this.owner.setSecurityWarning(transport, this.owner.isUntrustedAllowed());
		}
	}
}
