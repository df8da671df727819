package archive;

/**
 * Receives requests to transform, events, and requests passed on untransformed.
 */
public interface TransformHandler {
	/**
	 * Takes a context along with the request, unlike forward, which passes the request alone.
	 */
	void transform(Request req, Context work);

	void handleEvent(Event e);

	void forward(Request req);
}
