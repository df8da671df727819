package arc.xml;

import archive.XmlElement;

import java.util.Stack;

/**
 * Builds an XML document in memory. The root element is open from the start; writers
 * (archive.DocMakerHandler) add elements under the innermost open one.
 */
public final class XmlDocMaker
{
    /**
     * The open elements, innermost on top.
     */
    public Stack<XmlElement> elementStack = new Stack<XmlElement>();

    /**
     * build returns this same element on every call.
     */
    public XmlElement root;

    public XmlDocMaker(String rootName)
    {
        root = new XmlElement(rootName);
        // The root is pushed at once, so it is the current element until writers open others.
        elementStack.push(root);
    }

    /**
     * The innermost open element, or null when none is open.
     */
    public final XmlElement currentElement()
    {
        // Returns null only after every element, the root included, has been popped.
        return elementStack.isEmpty() ? null : elementStack.peek();
    }

    /**
     * The document's root element.
     */
    public final XmlElement build()
    {
        return root;
    }

    /**
     * Nothing is open to write into.
     */
    public static class ExNoRootNode extends Exception
    {
        public ExNoRootNode()
        {
            super("The document has no open element to add to");
        }
    }
}
