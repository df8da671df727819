package archive;

/**
 * An output sink that takes the reply's outputs as entries read later, instead of as streams
 * written while the reply is read.
 */
public interface ContentCallback extends OutputSink {
}
