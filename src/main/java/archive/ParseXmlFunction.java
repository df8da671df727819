/*
 * Implements parse-xml by parsing the string value of its first argument as an XML document at run
 * time and returning the built result. initStaticContext records the static base URI once, and
 * evaluateItem sets it as the system id on the parser input. The parse output goes to the
 * transform's result builder, optionally through a URI-resolving receiver, and is read back from
 * that builder.
 */
package archive;

import java.io.StringReader;

import javax.xml.transform.sax.SAXSource;

import net.sf.saxon.trans.XPathException;

import org.xml.sax.InputSource;

/**
 * This function implements the parse-xml() function
 */

public class ParseXmlFunction extends ArgumentsExpression {
    private String baseUri;

    @Override
    public final void initStaticContext(StaticContext staticContext) {
        // The null check makes initialization run once; later calls keep the first base URI and
        // skip the superclass step.
        if (this.baseUri == null) {
            super.initStaticContext(staticContext);
            this.baseUri = staticContext.environment.getBaseUri();
        }
    }

    // never evaluated ahead of time
    @Override
    public final FileNode preEvaluate(StaticContext staticContext) {
        // The expression is returned unchanged because the parse depends on run-time input.
        return this;
    }

    @Override
    public final Item evaluateItem(XPathContext xPathContext) {
        try {
            TransformContext transformContext = xPathContext.getTransformContext();
            ValueItem item = (ValueItem) this.arguments[0].evaluateItem(xPathContext);
            String value = item.getString();
            StringReader stringReader = new StringReader(value);
            InputSource inputSource = new InputSource(stringReader);
            // The base URI is set on both the InputSource and the SAXSource, so relative
            // references inside the parsed text resolve against the static base URI.
            inputSource.setSystemId(this.baseUri);
            SAXSource saxSource = new SAXSource(inputSource);
            saxSource.setSystemId(this.baseUri);
            ResultBuilder resultBuilder = transformContext.getResultBuilder();
            // The receiver starts as the result builder itself and may be wrapped below, but the
            // result is always read back from resultBuilder.
            Receiver sourceParser = resultBuilder;
            SourceParser builder = SourceParser.create(saxSource);
            builder.setOption(4);
            ConfigOptions options = transformContext.getConfigOptions();
            // When the config flag is enabled, the context is prepared before the receiver is
            // wrapped with a URI resolver.
            if (options.enabled) {
                transformContext.prepare();
                sourceParser = UriResolverFactory.createReceiver(sourceParser);
            }
            try {
                new Evaluator2(transformContext.getXPathContext()).run(builder, sourceParser);
                // The sequence is taken before close is called on the builder.
                Sequence evaluateAsItem = resultBuilder.getSequence();
                resultBuilder.close();
                return evaluateAsItem;
            } catch (Exception e) {
                // parse failures arrive as undeclared XPathExceptions
                if (e instanceof XPathException) {
                    // XPathExceptions are wrapped in a new XPathException; other exceptions pass
                    // through unchanged. The outer catch rethrows either one without declaring it.
                    throw new XPathException(e);
                }
                throw e;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
