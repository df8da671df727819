/*
 * Picks a value by testing arguments in pairs: each even-position argument is a condition and the
 * argument after it is its result, with an optional trailing default when the count is odd.
 */
package archive;

import arc.dtype.HierarchicalId;
import arc.dtype.XmlDocType;
import arc.function.FunctionErrorException;
import arc.function.MissingElementContextException;
import arc.function.NamedFunction;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.text.ParseException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public final class ChooseFunction extends NamedFunction {

    public static final FunctionDescriptor FACTORY = new ChooseFactory();

    public ChooseFunction(List arguments) throws InvalidNumberOfArguments {
        super(FACTORY, arguments);

        // At least one condition/result pair is required, and there is no upper limit.
        checkArgumentCount(2, Integer.MAX_VALUE);
    }

    @Override
    public Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, FunctionErrorException, MissingElementContextException, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, ExSyntaxError, XPath.ExInvalid, ParseException, ParserConfigurationException, SAXException {
        // Example: with five arguments the loop tests only arguments 0 and 2, and argument 4
        // becomes the default.
        int lastPredicateIndex = getArgumentCount();
        if (getArgumentCount() % 2 != 0) {
            lastPredicateIndex--;   //do not predicate last argument when odd arguments
        }
        for (int i = 0; i < lastPredicateIndex; i+=2) {
            // Conditions are tested left to right and the first true one wins, so later conditions
            // and the results of untaken pairs are never evaluated.
            if (CastFunction.toBoolean(evaluateArgument(i))) {
                return evaluateArgument(i + 1);
            }
        }
        if (getArgumentCount() % 2 != 0) {
            return evaluateArgument(getArgumentCount() - 1);
        }
        // With an even count and no true condition the result is null.
        return null;
    }
}
