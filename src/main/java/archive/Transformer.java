package archive;

/**
 * Transforms the requests it accepts.
 */
public interface Transformer {
	boolean accepts(Request req);

	/**
	 * May throw any checked exception, so callers have to handle Exception itself.
	 */
	void apply(Request req, Context work) throws Exception;
}
