package archive;

import arc.xml.XmlDocMaker;

import java.util.Iterator;

/**
 * Filter for writing XML documents, using
 * XmlDocMaker instances.
 * @see XmlDocMaker
 */
public final class DocMakerHandler
  extends XmlWriterBase {
  /**
   * The target document to which the output "goes" to
   * @value non-null
   */
  private XmlDocMaker maker;

  /**
   * Create a new instance writing to a new document named "root".
   */
  public DocMakerHandler() {
    // A fresh document named "root" is the default target.
    this(new XmlDocMaker("root"));
  }

  /**
   * Create a new instance writing to the given document.
   * @param doc the target document
   */
  public DocMakerHandler(XmlDocMaker doc) {
    maker = doc;
  }

  /**
   * Write a node directly to the target document
   * @param node The node to add
   * @throws XmlDocMaker.ExNoRootNode if the document has no current element
   */
  @Override
  public final void writeNode(XmlElement node, boolean current)
    throws XmlDocMaker.ExNoRootNode {
    if(node == null)
      return;

    // Nodes are appended under the element currently open in the maker.
    XmlElement base = maker.currentElement();
    if(base == null)
      throw new XmlDocMaker.ExNoRootNode();

    // This includes the entire node, including the root node
    if(current == true)
      base.appendChild(node);
    // This includes all the children of the element BUT the root node
    else if(node.children != null)
      for(Iterator it = node.children.iterator(); it.hasNext(); ) {
        XmlElement child = (XmlElement) it.next();
        base.appendChild(child);
      }
  }

  /**
   * Start a tag.
   */
  @Override
  public final void startTag(String elementName, String[] attributes) {
    XmlElement mdoc = new XmlElement(elementName);
    if(attributes != null) {
      int i = 0;
      // The array alternates names and values; an odd length throws
      // ArrayIndexOutOfBoundsException. Pairs with a null value are skipped.
      while(i < attributes.length) {
        String attrname = attributes[i++];
        String attrvalue = attributes[i++];
        if(attrvalue != null)
          mdoc.addAttribute(new Attribute(attrname, attrvalue));
      }
    }
    XmlElement atstart = maker.currentElement();
    if(atstart != null)
      atstart.appendChild(mdoc);
    // The first element opened on an empty stack becomes the document root.
    if(maker.elementStack.isEmpty() == true)
      maker.root = mdoc;
    maker.elementStack.push(mdoc);
  }

  /**
   * Set the text value of the innermost element.
   */
  @Override
  public final void writeTextNode(String text, boolean cdata) {
    XmlElement inElement = maker.currentElement();
    // Any earlier text in the element is replaced; writeRawText appends instead. An element must
    // be open, or this throws.
    inElement.value = text;
  }

  /**
   * Print text into the target document, in the innermost element.
   */
  @Override
  public final void writeRawText(String text) {
    if(text == null)
      return;
    XmlElement inElement = maker.currentElement();
    String att = inElement.getValueAs(null);
    // Raw text appends to the existing value, so "a" then "b" gives "ab".
    if(att == null)
      inElement.value = text;
    else
      inElement.value = inElement.getValueAs(null) + text;
  }

  /**
   * End the current node.
   */
  @Override
  public final void endElement() {
    // Pops the innermost open element; with none open the stack throws.
    maker.elementStack.pop();
  }

  /**
   * Reset the state of the document.
   */
  @Override
  public final void reset() {
    // Clears the open-element stack and drops the root.
    maker.elementStack.clear();
    maker.root = null;
  }
}
