package archive;

import arc.xml.XmlDoc$ExInvalidPathSyntax;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath$ExInvalid;

/**
 * Handler for an XPath expression to be evaluated.
 */
public interface Evaluator
{
    /**
     * Callback method for re-acting upon an XPath result.
     *
     * @throws XmlDoc$ExInvalidPathSyntax
     * @throws ExSyntaxError
     * @throws XPath$ExInvalid
     */
    Object evaluate(Object object) throws XmlDoc$ExInvalidPathSyntax, ExSyntaxError, XPath$ExInvalid;
}
