package arc.xml;

import arc.dtype.XmlDocType;
import archive.ElementDefinition;
import archive.XmlElement;

import java.text.ParseException;

/**
 * The definition of a document: the elements allowed under its root.
 */
public final class XmlDocDefinition
{
    /**
     * Each definition starts with its own root, and addElement puts every element directly under
     * it.
     */
    private ElementDefinition root = new ElementDefinition(null, XmlDocType.INSTANCE, null, 1, 1);

    public XmlDocDefinition()
    {
        super();
    }

    /**
     * Allows an element directly under the root.
     */
    public final ElementDefinition addElement(ElementDefinition definition)
    {
        // Returns whatever the root's addChild returns.
        return root.addChild(definition);
    }

    /**
     * Checks the children of the given root element; the first error throws.
     */
    public final void validate(XmlElement element) throws ExInvalidXpath, ParseException
    {
        root.validate("", element, false, false, false, null);
    }

    /**
     * A document that does not follow its definition.
     */
    public static class ExInvalidXpath extends Exception
    {
        public ExInvalidXpath(String xpath, String error)
        {
            super(message(xpath, error));
        }

        public static String message(String xpath, String error)
        {
            // E.g. "/a/b" and "missing" give "/a/b: missing".
            return xpath + ": " + error;
        }
    }
}
