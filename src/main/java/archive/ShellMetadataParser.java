/*
 * Shell-format MetadataParser whose parse always throws, the checked exception passing undeclared
 * through SneakyThrows.
 */
package archive;

import lombok.SneakyThrows;

public final class ShellMetadataParser implements MetadataParser {

    @Override
    @SneakyThrows
    public XmlElement parse (String string) {
        /* TODO implement shell parser */
        throw new Exception("Shell Formatted Metadata Parser Not Implemented");
    }
}
