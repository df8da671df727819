package archive;

import arc.mf.client.ServiceStatus;

/**
 * Callback interface to enable a caller to receive a stream of status reports
 * from the server for an ongoing service call.
 *
 */
public interface ServiceStatusListener2
	{
	/**
	 * Called once before any update.
	 */
	public void onStart();
	public void onUpdate(final ServiceStatus status);
	/**
	 * Called once when monitoring stops.
	 */
	public void onStop();
	}
