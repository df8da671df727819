/*
 * Pairs the root element's tag name with the root element built by SaxXmlParser.parse.
 */
package archive;

public final class ParseResult
{
    public String rootName;

    public XmlElement rootNode;

    public ParseResult(String rootTagName, XmlElement rootType) {
        this.rootName = rootTagName;
        this.rootNode = rootType;
    }
}
