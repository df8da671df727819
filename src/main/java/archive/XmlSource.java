package archive;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Writes XML as text. The text so far is {@link #toText()}.
 */
public class XmlSource extends XmlWriterBase
{
    /**
     * The version and encoding of the XML declaration, if one is written.
     */
    public String version = null;
    public String encoding = "UTF-8";

    private StringBuilder text = new StringBuilder(256);

    /**
     * Names of the open elements, innermost on top.
     */
    private Stack open = new Stack();

    /**
     * True while the last start tag still lacks its closing '&gt;' (so it may become
     * <code>&lt;name/&gt;</code>).
     */
    private boolean inStartTag = false;

    public XmlSource()
    {
        super();
    }

    public final void writeDeclaration(String version, String encoding)
    {
        text.append("<?xml version=\"").append(version).append("\" encoding=\"").append(encoding).append("\"?>");
    }

    @Override
    public final void startTag(String name, String[] attributes)
    {
        // A child element or text makes the parent non-empty, so a pending start tag gets its '>'
        // before anything else is written.
        finishStartTag();
        text.append('<').append(name);
        if (attributes != null) {
            for (int i = 0; i < attributes.length; i += 2) {
                // Names sit at even indexes and values at the odd index after them. A pair with a
                // null value is left out.
                if (attributes[i + 1] != null)
                    writeAttribute(attributes[i], attributes[i + 1]);
            }
        }
        // The tag stays unclosed so that an endElement right after it can write <name/>.
        // Attributes written now, as writeElement does, still fall inside the tag.
        inStartTag = true;
        open.push(name);
    }

    private void writeAttribute(String name, String value)
    {
        text.append(' ').append(name).append("=\"").append(escape(value)).append('"');
    }

    @Override
    public final void endElement()
    {
        // The name is popped on both paths, so the stack stays in step with the text. With no open
        // element, Stack.pop throws EmptyStackException.
        String name = (String) open.pop();
        if (inStartTag) {
            text.append("/>");
            inStartTag = false;
        } else {
            text.append("</").append(name).append('>');
        }
    }

    @Override
    public final void writeTextNode(String value, boolean escape)
    {
        // Null writes nothing and leaves a pending start tag open, so the element can still close
        // as <name/>.
        if (value == null)
            return;
        finishStartTag();
        text.append(escape ? escape(value) : value);
    }

    @Override
    public final void writeRawText(String xml)
    {
        writeTextNode(xml, false);
    }

    /**
     * Writes the element (or only its children) and everything below it.
     */
    @Override
    public final void writeNode(XmlElement node, boolean includeSelf)
    {
        if (node == null)
            return;
        if (includeSelf) {
            writeElement(node, null, false, null);
        } else if (node.children != null) {
            for (XmlElement child : (ArrayList<XmlElement>) node.children)
                writeElement(child, null, false, null);
        }
    }

    /**
     * Writes the element tree, its own value formatted by the definition (null: as text). With
     * <code>format</code> each element starts on its own line, indented by its depth.
     */
    public final void writeElement(XmlElement e, ElementDefinition definition, boolean format, Environment env)
    {
        // A depth of -1 means no formatting. At 0 the top element gets no leading newline.
        writeElement(e, definition, format ? 0 : -1);
    }

    private void writeElement(XmlElement e, ElementDefinition definition, int depth)
    {
        // Only nested elements start a new line, with two spaces per level. For example, depth 2
        // gives "\n" followed by four spaces.
        if (depth > 0) {
            // The parent's '>' must come before the newline, or the newline would land inside its
            // start tag.
            finishStartTag();
            text.append('\n');
            for (int i = 0; i < depth; i++)
                text.append("  ");
        }
        // Attributes must be written after this and before writeTextNode. The start tag is still
        // open here, and writeTextNode closes it.
        startTag(e.qualifiedName, null);
        if (e.attributes != null) {
            for (Attribute a : (ArrayList<Attribute>) e.attributes)
                writeAttribute(a.qualifiedName, a.formatValue(null));
        }
        writeTextNode(e.getValueAs(definition), true);
        if (e.children != null) {
            for (XmlElement child : (ArrayList<XmlElement>) e.children)
                writeElement(child, null, depth < 0 ? -1 : depth + 1);
            // With a child list, the closing tag goes on its own line at the element's own indent.
            if (depth >= 0) {
                text.append('\n');
                for (int i = 0; i < depth; i++)
                    text.append("  ");
            }
        }
        endElement();
    }

    private void finishStartTag()
    {
        if (inStartTag) {
            text.append('>');
            inStartTag = false;
        }
    }

    @Override
    public final void reset()
    {
        text.setLength(0);
        open.clear();
        inStartTag = false;
        version = null;
        encoding = "UTF-8";
    }

    /**
     * The XML written so far. Elements still open stay open.
     */
    public final String toText()
    {
        // This closes a pending start tag, so a later endElement writes </name> instead of />.
        finishStartTag();
        return text.toString();
    }

    public final String document()
    {
        return toText();
    }

    /**
     * Escapes the characters that cannot stand as they are in element text or attribute values.
     */
    private static String escape(String s)
    {
        // The builder is made only at the first character that needs replacing. Text without such
        // characters comes back as the same instance. For example, "a<b" becomes "a&lt;b".
        StringBuilder sb = null;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            String r;
            switch (c) {
                case '&': r = "&amp;"; break;
                case '<': r = "&lt;"; break;
                case '>': r = "&gt;"; break;
                case '"': r = "&quot;"; break;
                default: r = null;
            }
            if (r == null) {
                if (sb != null)
                    sb.append(c);
            } else {
                if (sb == null)
                    sb = new StringBuilder(s.length() + 16).append(s, 0, i);
                sb.append(r);
            }
        }
        return sb == null ? s : sb.toString();
    }
}
