/*
 * Fills connection settings from a cached login when a server is chosen in the server box.
 */
package archive;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class ServerSelectionListener implements ItemListener {
	private LoginDialog owner;

	ServerSelectionListener(LoginDialog dialog) {
		this.owner = dialog;
	}

	@Override
	public final void itemStateChanged(ItemEvent event) {
		// State change 1 is ItemEvent.SELECTED, so deselection events are ignored.
		if(event.getStateChange() == 1) {
			String serverName = this.owner.serverBox.getSelectedItem().toString();
			ServiceDescriptor serviceDescriptor = LoginDialog.findCachedLogin(this.owner, serverName);
			// With no cached entry for the name, every field keeps its current value.
			if(serviceDescriptor != null) {
				this.owner.transportBox.setSelectedItem(serviceDescriptor.transport);
				this.owner.portField.setText(serviceDescriptor.port);
				this.owner.compressCheck.setSelected(serviceDescriptor.compress);
				this.owner.proxyCheck.setSelected(serviceDescriptor.useProxy);
				// The security warning uses the cached transport and trust flag, not the dialog's
				// current values.
				this.owner.setSecurityWarning(serviceDescriptor.transport, serviceDescriptor.alwaysTrust);
			}
		}
	}
}
