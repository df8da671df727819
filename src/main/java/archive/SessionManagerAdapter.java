/*
 * Adapts the static SessionManager to the Session, AssetExporter and Connection interfaces. The
 * stored AWT component is passed along with each task and service request. Logins through this
 * adapter are not supported, and reset does nothing.
 */
package archive;

import java.awt.Component;
import java.util.List;

public final class SessionManagerAdapter implements Session, AssetExporter,
		Connection {
	private final Component component;
	public SessionManagerAdapter(final Component component) {
		super();
		this.component = component;
	}
	@Override
	public final String login(final String first, final String second,
			final String third) {
		// Both credential and token logins throw UnsupportedOperationException.
		throw new UnsupportedOperationException();
	}
	@Override
	public final String loginWithToken(final String first, final String second) {
		throw new UnsupportedOperationException();
	}
	@Override
	public final Object execute(final PerfTask task) {
		return SessionManager.executeRequest(this.component, task);
	}
	@Override
	public final void logoff() {
		SessionManager.logoff();
	}
	@Override
	public final void reset() {
	}
	@Override
	public final void refresh() {
		// Refresh only ensures a connection exists; it does not call logoff first.
		SessionManager.ensureConnected();
	}
	@Override
	public final XmlElement execute(final ServerTarget target,
			final String service, final String inputText,
			final ArchiveItem inputs, final OutputSink outputs,
			final ExecRequest request) {
		return SessionManager.executeServiceWithCallback(this.component,
				target, service, inputText, inputs, outputs, request);
	}
	/**
	 * This is the overload CommandExecutor calls. It differs from the execute above only in taking
	 * a List of inputs and using the plural callbacks variant.
	 */
	@Override
	public final XmlElement executeService(final ServerTarget target,
			final String service, final String inputText, final List inputs,
			final OutputSink outputs, final ExecRequest request) {
		return SessionManager.executeServiceWithCallbacks(this.component,
				target, service, inputText, inputs, outputs, request);
	}
}
