package archive;

import arc.xml.XmlDoc;

import java.util.ArrayList;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds the XmlElement tree of a document for {@link SaxXmlParser}.
 */
public final class SaxHandler extends DefaultHandler
{
    private XmlDoc document = null;

    private InputStreamSource resolver = null;

    private XmlElement root = null;

    /**
     * Open elements, innermost last, and the text gathered in each.
     */
    private Stack elements = new Stack();
    private Stack texts = new Stack();

    /**
     * Namespace declarations of the next element, kept as its xmlns attributes so that the
     * prefixes stay bound when the tree is written out again.
     */
    private ArrayList declarations = new ArrayList();

    public SaxHandler()
    {
        super();
    }

    public final void setDocument(XmlDoc document)
    {
        this.document = document;
    }

    /**
     * Source of external entities; null leaves them to the parser.
     */
    public final void setResolver(InputStreamSource resolver)
    {
        this.resolver = resolver;
    }

    public final XmlElement getRoot()
    {
        return root;
    }

    public final String getRootName()
    {
        return root == null ? null : root.qualifiedName;
    }

    /**
     * Clears all state so that the handler can parse another document.
     */
    public final void reset()
    {
        document = null;
        resolver = null;
        root = null;
        elements.clear();
        texts.clear();
        declarations.clear();
    }

    @Override
    public final InputSource resolveEntity(String publicId, String systemId)
    {
        if (resolver == null)
            return null;
        // The same source serves every entity; publicId and systemId are not consulted.
        return new InputSource(resolver.openStream());
    }

    @Override
    public final void startPrefixMapping(String prefix, String uri)
    {
        // The default namespace, with its empty prefix, becomes a plain xmlns attribute.
        declarations.add(new Attribute(prefix.length() == 0 ? "xmlns" : "xmlns:" + prefix, uri));
    }

    @Override
    public final void startElement(String uri, String localName, String qName, Attributes attributes)
    {
        XmlElement e = new XmlElement(qName);
        // SAX reports a prefix mapping before its start tag, so these declarations belong to this
        // element; clearing them keeps them off the next one.
        for (int i = 0; i < declarations.size(); i++) {
            e.addAttribute((Attribute) declarations.get(i));
        }
        declarations.clear();
        for (int i = 0; i < attributes.getLength(); i++) {
            // Attributes keep their qualified names and document order, after the xmlns ones.
            e.addAttribute(new Attribute(attributes.getQName(i), attributes.getValue(i)));
        }
        // The first element becomes the root; later ones attach to the innermost open element.
        if (elements.isEmpty()) {
            root = e;
        } else {
            ((XmlElement) elements.peek()).appendChild(e);
        }
        elements.push(e);
        // Each element gathers only its own text: "<a>x<b/>y</a>" gives a the value "xy".
        texts.push(new StringBuilder());
    }

    @Override
    public final void characters(char[] ch, int start, int length)
    {
        // Characters outside every element are dropped.
        if (!texts.isEmpty())
            ((StringBuilder) texts.peek()).append(ch, start, length);
    }

    @Override
    public final void endElement(String uri, String localName, String qName)
    {
        XmlElement e = (XmlElement) elements.pop();
        // Surrounding white space (the indentation of a formatted document) is not part of the
        // value; an element with no other text has none.
        String text = ((StringBuilder) texts.pop()).toString().trim();
        // Text that is only white space leaves value as it was.
        if (text.length() > 0)
            e.value = text;
    }
}
