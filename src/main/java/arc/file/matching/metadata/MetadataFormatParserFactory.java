package arc.file.matching.metadata;

/**
 * The formats metadata text is written in; TextUtil.createParser gives the parser of each.
 */
public final class MetadataFormatParserFactory {

    /**
     * The import profile compiler picks XML when a statement names no format.
     */
    public enum Format { XML, SHELL }
}
