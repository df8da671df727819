package arc.xml;

import archive.ParseResult;
import archive.SaxXmlParser;
import archive.XmlElement;

import java.io.Reader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

/**
 * A parsed XML document: the root element of the tree read by {@link SaxXmlParser}.
 */
public final class XmlDoc
{
    /**
     * SAX feature URI to Boolean, applied to every parser SaxXmlParser creates.
     */
    private static final Map parserFeatures = new HashMap();

    /**
     * XML version for request declarations; none is set unless given here.
     */
    private static String version = null;

    private XmlElement root = null;

    private boolean readOnly = false;

    public XmlDoc()
    {
        super();
    }

    public static Map getParserFeatures()
    {
        // Returns the shared map itself. A change to it applies to every document.
        return parserFeatures;
    }

    public static boolean hasVersion()
    {
        return version != null;
    }

    public static String getVersion()
    {
        return version;
    }

    /**
     * Parses the document from the reader and keeps its root element.
     * @return the root element
     */
    public final XmlElement parse(Reader reader) throws ExParseError
    {
        SaxXmlParser parser;
        try {
            // A failure of any kind while creating the parser becomes an ExParseError, with the
            // original as the cause.
            parser = new SaxXmlParser();
        } catch (Exception ex) {
            throw new ExParseError(ex.getMessage(), ex);
        }
        ParseResult result = parser.parse(reader, this, null);
        // Replaces the root of any earlier parse of this document.
        this.root = result.rootNode;
        return this.root;
    }

    /**
     * Parses the XML text.
     */
    public final XmlElement parse(String xml) throws ExParseError
    {
        return parse(new StringReader(xml));
    }

    public final XmlElement read(Reader reader) throws ExParseError
    {
        // Same as parse(Reader).
        return parse(reader);
    }

    public final XmlElement root()
    {
        return this.root;
    }

    public final XmlElement getRoot()
    {
        // Same as root().
        return this.root;
    }

    public final void setReadOnly(boolean readOnly)
    {
        this.readOnly = readOnly;
    }

    /**
     * The XML text of the document, or null before anything is parsed.
     */
    @Override
    public final String toString()
    {
        return this.root == null ? null : this.root.toString();
    }

    /**
     * A path that cannot be read.
     */
    public static class ExInvalidPathSyntax extends Exception
    {
        public ExInvalidPathSyntax(String path, String msg)
        {
            // E.g. path "a/b" and msg "bad" give: Invalid path 'a/b': bad.
            super("Invalid path '" + path + "': " + msg);
        }
    }

    /**
     * A document that cannot be parsed. Commands add their name and the offending text, which
     * show in the message.
     */
    public static class ExParseError extends Exception
    {
        private String command = null;
        private String document = null;
        private String location = null;

        public ExParseError(String msg)
        {
            super(msg);
        }

        public ExParseError(String msg, Throwable cause)
        {
            super(msg, cause);
        }

        public void setCommand(String command)
        {
            this.command = command;
        }

        public void setContext(String context)
        {
            // context, input and source are aliases. context sets the command, and input and
            // source both set the document, so the last call wins.
            setCommand(context);
        }

        public void setDocument(String document)
        {
            this.document = document;
        }

        public void setInput(String input)
        {
            setDocument(input);
        }

        public void setSource(String source)
        {
            setDocument(source);
        }

        public void setLocation(String location)
        {
            this.location = location;
        }

        @Override
        public String getMessage()
        {
            // Parts appear in the order command, message, location, document. E.g. command "x",
            // msg "bad" and location "2:5" give: x: XML parse error: bad at 2:5.
            StringBuilder sb = new StringBuilder();
            if (command != null) {
                sb.append(command).append(": ");
            }
            sb.append("XML parse error: ").append(super.getMessage());
            if (location != null) {
                sb.append(" at ").append(location);
            }
            if (document != null) {
                sb.append(" in document: ").append(document);
            }
            return sb.toString();
        }
    }

    /**
     * A style sheet that cannot be parsed.
     */
    public static class ExXslParseError extends ExParseError
    {
        public ExXslParseError(String msg)
        {
            // Shares ExParseError's message format, so its message also reads "XML parse error".
            super(msg);
        }

        public ExXslParseError(String msg, Throwable cause)
        {
            super(msg, cause);
        }
    }
}
