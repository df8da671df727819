package arc.http;

/**
 * The possible HTTP compression types.
 */
public enum HttpCompression {
    NONE,
    GZIP,
    DEFLATE
}
