/*
 * Plain holder for a DIME reader, an XML filter element and an untyped entry collection,
 * constructible only within the package.
 */
package archive;

import java.util.Collection;

public final class
ArchiveRequest {
    protected ArchiveRequest() { }

    /* Member Variables ================================================== */
    public DimeReader archive;

    public XmlElement	filter;

    public Collection entries;
}
