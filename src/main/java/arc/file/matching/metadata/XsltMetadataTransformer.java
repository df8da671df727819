package arc.file.matching.metadata;

/**
 * Transforms raw metadata with an XSLT; the transform runs where its ExecutionLocation says.
 */
public final class XsltMetadataTransformer {

    /**
     * LOCAL is the only location offered.
     */
    public enum ExecutionLocation { LOCAL }
}
