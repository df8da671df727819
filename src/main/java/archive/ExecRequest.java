package archive;

/**
 * Options that can be passed to control how a request for a service is executed.
 */
public class ExecRequest {
	/**
	 * Defaults to false.
	 */
	public boolean enabled;
	private String name;
	private String description;
	/**
	 * How many times to retry a request, the default being 24.
	 */
	public int retryCount = 24;
	/**
	 * Transport, listener and environment start unset. Retry count 24 and polling every 1000 ms
	 * apply unless changed.
	 */
	public Callback2 transport = null;
	public ServiceStatusListener2 listener = null;
	private Environment env = null;
	/**
	 * Poll interval in milliseconds. Defaults to 1000.
	 */
	public int pollIntervalMillis = 1000;
}
