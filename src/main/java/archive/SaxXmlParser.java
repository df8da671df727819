/*
 * Wraps a namespace-aware SAX parser whose SaxHandler builds the element tree, while this class's
 * ErrorHandler methods collect warnings, errors and fatal errors in an ErrorCollector. parse binds
 * the handler to a document and resolver, clears earlier messages, runs the parse and returns the
 * handler's root name and root. On any failure the collected report, or the exception's message,
 * becomes an ExParseError. Parser, handler and collector are reused across calls, so an instance
 * serves one parse at a time.
 */
package archive;

import arc.xml.XmlDoc;

import java.io.Reader;
import java.util.Iterator;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

/**
 * XML parser
 *
 *
 * @see SaxHandler
 */
public final class SaxXmlParser implements ErrorHandler
{

  private SAXParser parser;

  private ErrorCollector errors;

  private SaxHandler handler;

  public SaxXmlParser() throws ParserConfigurationException, SAXException
  {
    super();
    SAXParserFactory factory = SAXParserFactory.newInstance();

    factory.setNamespaceAware(true);
    factory.setValidating(false);

    // Do not resolve external entities unless the configured features ask for it
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

    // Features from XmlDoc.getParserFeatures are applied after the two external-entity settings,
    // so a configured value for either key overrides them.
    Iterator iter = XmlDoc.getParserFeatures().keySet().iterator();
    String key;

    while (iter.hasNext()) {
      key = (String)iter.next();
      factory.setFeature(key, (Boolean)XmlDoc.getParserFeatures().get(key));
    }

    this.parser = factory.newSAXParser();
    this.errors = new ErrorCollector();

    XMLReader xmlReader = this.parser.getXMLReader();
    xmlReader.setErrorHandler(this);
    Boolean b = (Boolean)XmlDoc.getParserFeatures().get("http://xml.org/sax/features/validation");

    // Validation is switched off on the reader unless the configured features set it to true.
    if (b == null || !b.booleanValue()) {
      xmlReader.setFeature("http://xml.org/sax/features/validation", false);
    }
    this.handler = new SaxHandler();
  }

    public final ParseResult parse(Reader reader, XmlDoc document, InputStreamSource resolver) throws XmlDoc.ExParseError
    {
        InputSource is = new InputSource(reader);
        is.setEncoding("UTF-8");
        try
        {
            this.handler.setDocument(document);
            this.handler.setResolver(resolver);
            // Clearing earlier messages and counters keeps the report limited to this input.
            if (this.errors.messages != null) {
                this.errors.messages.clear();
                this.errors.warningCount = 0;
                this.errors.errorCount = 0;
                this.errors.fatalCount = 0;
            }
            try
            {
                this.parser.parse(is, this.handler);
            } catch (Throwable e) {
                // The report is preferred because it carries a line and column for each problem.
                String msg = this.errors.getReport();
                if (msg == null) {
                    msg = e.getMessage();
                }
                throw new XmlDoc.ExParseError(msg);
            }
            return new ParseResult(this.handler.getRootName(), this.handler.getRoot());
        } finally {
            // The result has already been built from the handler when this runs, so resetting it
            // here does not affect the returned root.
            this.handler.reset();
        }
    }

  @Override
  public final void warning(SAXParseException spx)
  {
    String key = new StringBuilder("line ").append(spx.getLineNumber()).append(": column ").append(spx.getColumnNumber()).toString();
    this.errors.addWarning(key, spx.getLocalizedMessage());
  }

  @Override
  public final void error(SAXParseException spx) {
    String key = new StringBuilder("line ").append(spx.getLineNumber()).append(": column ").append(spx.getColumnNumber()).toString();
    this.errors.addError(key, spx.getLocalizedMessage());
  }

  @Override
  public final void fatalError(SAXParseException spx) {
    String key = new StringBuilder("line ").append(spx.getLineNumber()).append(": column ").append(spx.getColumnNumber()).toString();
    this.errors.addFatal(key, spx.getLocalizedMessage());
  }
}
