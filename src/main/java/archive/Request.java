package archive;

/**
 * Content handed to a TransformHandler: its source, the descriptor that may name its transformer,
 * and whether it may be transformed at all.
 */
public interface Request {
	/**
	 * The content of a request, typed by MIME type.
	 */
	interface Source {
		MimeType getMimeType();
	}

	boolean isTransformable();

	/**
	 * May name the transformer to use.
	 */
	Object getDescriptor();

	Source getSource();
}
