package archive;

import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

/**
 * Handler for an XPath expression to be evaluated.
 */
public interface Evaluator
{
    /**
     * Callback method for re-acting upon an XPath result.
     *
     * @throws XmlDoc.ExInvalidPathSyntax
     * @throws ExSyntaxError
     * @throws XPath.ExInvalid
     */
    Object evaluate(Object object) throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid;
}
