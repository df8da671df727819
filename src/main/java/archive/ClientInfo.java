package archive;

/**
 * Names the client application to the client library.
 */
public final class ClientInfo {
	private final String name;

	public ClientInfo(String name) {
		// The name is stored as given; null is not rejected.
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
