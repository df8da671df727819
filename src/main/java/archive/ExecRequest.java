package archive;

/**
 * Options that can be passed to control how a request for a service is executed.
 */
public class ExecRequest {
	/**
	 * Whether the service runs in the background. Defaults to false.
	 */
	public boolean background;
	private String name;
	private String description;
	/**
	 * How long a background request is kept by the server, the default being 24.
	 */
	public int retain = 24;
	/**
	 * Callback and status listener start unset. Retain 24 and polling every 1000 ms apply unless
	 * changed.
	 */
	public Callback2 callback = null;
	public ServiceStatusListener2 statusListener = null;
	private Environment env = null;
	/**
	 * Interval in milliseconds at which a status listener is given the request's state. Defaults
	 * to 1000.
	 */
	public int pollInterval = 1000;
}
