package archive;

/**
 * Where a request's transform is carried out; passed through unchanged to the transformer.
 */
public interface Context {
}
