package archive;

import arc.xml.XmlDocMaker;

/**
 * Writes XML elements one after another. Subclasses decide where they go: text (XmlSource) or a
 * document tree (DocMakerHandler).
 * <p>
 * Attribute arrays alternate names and values, {name1, value1, name2, value2, ...}; a pair whose
 * value is null is left out, and a null array means no attributes.
 */
public abstract class XmlWriterBase
{
    /**
     * Opens an element; it stays open until {@link #endElement()}.
     */
    public abstract void startTag(String name, String[] attributes);

    /**
     * Closes the innermost open element.
     */
    public abstract void endElement();

    /**
     * Writes the text of the open element: escaped if <code>escape</code> is true, as it is
     * (XML) otherwise.
     */
    public abstract void writeTextNode(String text, boolean escape);

    /**
     * Writes the text as it is (an XML fragment).
     */
    public abstract void writeRawText(String text);

    /**
     * Writes an element tree; with <code>includeSelf</code> false only the element's children.
     */
    public abstract void writeNode(XmlElement node, boolean includeSelf) throws XmlDocMaker.ExNoRootNode;

    /**
     * Forgets everything written.
     */
    public abstract void reset();

    // -- Complete elements, under the names callers use --------------------------------------

    /**
     * Writes <code>&lt;name attributes&gt;text&lt;/name&gt;</code>; no text gives an empty element.
     */
    public final void writeElementText(String name, String[] attributes, String text)
    {
        // This goes through writeElementWithText and then closes. With null text nothing is
        // written between, so XmlSource gives <name/>.
        writeElementWithText(name, attributes, text);
        endElement();
    }

    /**
     * add, addElement, put and addArg do exactly what writeElementText does.
     */
    public final void add(String name, String[] attributes, String text)
    {
        writeElementText(name, attributes, text);
    }

    public final void addElement(String name, String[] attributes, String text)
    {
        writeElementText(name, attributes, text);
    }

    public final void put(String name, String[] attributes, String text)
    {
        writeElementText(name, attributes, text);
    }

    public final void addArg(String name, String[] attributes, String text)
    {
        writeElementText(name, attributes, text);
    }

    /**
     * Opens the element and writes its text, but leaves it open for nested elements.
     */
    public final void writeElementWithText(String name, String[] attributes, String text)
    {
        startTag(name, attributes);
        // Null text writes nothing, so the element can still close as empty.
        if (text != null)
            writeTextNode(text, true);
    }

    public final void writeEmptyElement(String name, String[] attributes)
    {
        writeElementText(name, attributes, null);
    }

    // -- Numbers and flags ---------------------------------------------------------------------

    public final void writeLongElement(String name, String[] attributes, long value)
    {
        // Decimal text, for example -5 becomes "-5".
        writeElementText(name, attributes, String.valueOf(value));
    }

    public final void add(String name, String[] attributes, long value)
    {
        writeLongElement(name, attributes, value);
    }

    public final void add(String name, String[] attributes, boolean value)
    {
        // The text is "true" or "false".
        writeElementText(name, attributes, String.valueOf(value));
    }

    public final void writeLong(String name, long value)
    {
        writeLongElement(name, null, value);
    }

    public final void add(String name, long value)
    {
        writeLong(name, value);
    }

    public final void addArg(String name, long value)
    {
        writeLong(name, value);
    }

    /**
     * A null value gives an empty element.
     */
    public final void writeTextElement(String name, Long value)
    {
        // A null value still writes the element, empty. writeLongOrNull writes nothing in that
        // case.
        writeElementText(name, null, value == null ? null : value.toString());
    }

    public final void add(String name, Long value)
    {
        writeTextElement(name, value);
    }

    /**
     * Writes the element only for a non-null value.
     */
    public final void writeLongOrNull(String name, Long value)
    {
        // For null, no element is written at all.
        if (value != null)
            writeLong(name, value.longValue());
    }

    public final void writeInt(String name, int value)
    {
        // The int is widened to long, and its text is the same.
        writeLong(name, value);
    }

    public final void writeBoolean(String name, boolean value)
    {
        writeElementText(name, null, String.valueOf(value));
    }

    public final void setFlag(String name, boolean value)
    {
        writeBoolean(name, value);
    }

    // -- Other names of the primitives ---------------------------------------------------------

    public final void push(String name, String[] attributes)
    {
        // Each push needs a matching pop, just as each startTag needs an endElement.
        startTag(name, attributes);
    }

    public final void pop()
    {
        endElement();
    }

    public final void add(XmlElement element) throws XmlDocMaker.ExNoRootNode
    {
        // Writes the element itself, not only its children.
        writeNode(element, true);
    }

    public final void append(String xml)
    {
        // The text is not escaped, so it must be an XML fragment.
        writeRawText(xml);
    }
}
