package archive;

/**
 * Creates a transformer that hands its results to the given handler.
 */
public interface TransformerFactory {
	Transformer create(TransformHandler next);
}
