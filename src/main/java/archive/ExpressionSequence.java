/*
 * Evaluates a list of expressions in order and returns only the last one's result, running the
 * earlier ones for their effects.
 */
package archive;

import arc.dtype.HierarchicalId;
import arc.dtype.XmlDocType;
import arc.function.FunctionErrorException;
import arc.function.MissingElementContextException;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public final class ExpressionSequence implements Expression {

    /**
     * Public and mutable; every element must be an Expression, or evaluation fails with
     * ClassCastException.
     */
    public List items = new ArrayList();

    @Override
    public final Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, FunctionErrorException, MissingElementContextException, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, ExSyntaxError, XPath.ExInvalid, ParseException, ParserConfigurationException, SAXException {
        // An empty item list gives null without evaluating anything.
        if (Util.isEmpty(items)) return null;
        for (int i = 0; i < items.size() - 1; i++) {
            ((Expression) items.get(i)).evaluate();
        }
        return ((Expression) items.get(items.size() - 1)).evaluate();
    }
}
