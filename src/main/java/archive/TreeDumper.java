package archive;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

/**
 * Prints an XmlElement tree in the shell's argument syntax, one element a line:
 * <pre>
 * :name -attribute "value" "text"
 *     :child "text"
 * </pre>
 * With <code>open</code> and <code>close</code> set ("&lt;", "&gt;") the children are enclosed
 * as the shell reads them back. Text is written in UTF-8.
 */
public class TreeDumper
{
    /**
     * Written after an element that has children, and on a line of its own after them.
     */
    public String open = null;
    /**
     * With close set, an element's value moves after its close token, on a line of its own: ':a
     * <', then the children, then '> "v"'.
     */
    public String close = null;

    /**
     * Written at the end of every line but the last.
     */
    public String eol = null;

    /**
     * Written once per level at the start of a line; null writes nothing.
     */
    public String indent = "    ";

    private final PrintStream out;

    private StringBuilder text;

    public TreeDumper(OutputStream out)
    {
        // A PrintStream is used as given, so its charset and flushing stay in force; any other
        // stream is wrapped.
        this.out = out instanceof PrintStream ? (PrintStream) out : new PrintStream(out);
    }

    /**
     * Writes the element and everything below it.
     */
    public final void writeTree(XmlElement e)
    {
        if (e == null)
            return;
        // A fresh buffer for each call; startLine reads its length to tell whether a line break
        // goes before the first element.
        text = new StringBuilder();
        writeElement(e, 0);
        finish();
    }

    /**
     * Writes only the children of the element (and everything below them).
     */
    public final void writeNodes(XmlElement e)
    {
        if (e == null || e.children == null)
            return;
        text = new StringBuilder();
        for (XmlElement child : (ArrayList<XmlElement>) e.children)
            writeElement(child, 0);
        finish();
    }

    /**
     * Ends a line.
     */
    protected void newline()
    {
        text.append('\n');
    }

    private void writeElement(XmlElement e, int depth)
    {
        startLine(depth);
        token(":" + e.qualifiedName);
        if (e.attributes != null) {
            for (Attribute a : (ArrayList<Attribute>) e.attributes) {
                token("-" + a.qualifiedName);
                token(quote(a.formatValue(null)));
            }
        }
        String value = e.getValueAs(null);
        // A leaf keeps its value on its own line, and nothing is opened or closed.
        if (e.children == null || e.children.isEmpty()) {
            if (value != null)
                token(quote(value));
            return;
        }
        // A quoted value ends an element for the shell, so it goes after the enclosed children.
        if (value != null && close == null)
            token(quote(value));
        if (open != null)
            token(open);
        for (XmlElement child : (ArrayList<XmlElement>) e.children)
            writeElement(child, depth + 1);
        if (close != null) {
            startLine(depth);
            token(close);
            if (value != null)
                token(quote(value));
        }
    }

    private void startLine(int depth)
    {
        // No eol and no break before the very first line, so output starts with the element and
        // ends with the single newline that finish adds.
        if (text.length() > 0) {
            if (eol != null)
                text.append(eol);
            newline();
        }
        if (indent != null) {
            for (int i = 0; i < depth; i++)
                text.append(indent);
        }
    }

    /**
     * Appends the token, separated by a space from what comes before it on the line.
     */
    private void token(String s)
    {
        int n = text.length();
        // After an indent or a line start no space is added, and the token's leading whitespace is
        // dropped so the indentation stays exact.
        if (n > 0 && Character.isWhitespace(text.charAt(n - 1)))
            s = s.stripLeading();
        else if (n > 0 && s.length() > 0 && !Character.isWhitespace(s.charAt(0)))
            text.append(' ');
        text.append(s);
    }

    private static String quote(String s)
    {
        if (s == null)
            s = "";
        // Backslashes are doubled first so the escapes added for quotes are not doubled again:
        // a"b\c becomes "a\"b\\c".
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private void finish()
    {
        newline();
        // Printed, not written as bytes: print streams that forward text (the terminal's) only
        // pass on what is printed.
        out.print(text.toString());
        out.flush();
        // The text is not kept once it is printed.
        text = null;
    }
}
