package archive;

/**
 * Finds the transformer a request's descriptor names: a descriptor that is a TransformerFactory
 * creates it for the handler; any other descriptor names none.
 */
final class TransformerLookup {
	static Transformer find(Object descriptor, TransformHandler handler) {
		// A null descriptor, like any other non-factory, yields null rather than an exception.
		return descriptor instanceof TransformerFactory ? ((TransformerFactory) descriptor).create(handler) : null;
	}
}
