/*
 * Acts as a switch: compares the first argument with each candidate in the (candidate, result)
 * pairs that follow it. It returns the result paired with the first candidate that
 * EqualsFunction.valuesEqual finds equal. A trailing unpaired argument is the default; without
 * one, no match yields null.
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

public final class EqualityChooseFunction
        extends NamedFunction {
    public static final FunctionDescriptor FACTORY = new EqualityChooseFunctionFactory();

    public EqualityChooseFunction(List args)
            throws NamedFunction.InvalidNumberOfArguments {
        super(FACTORY, args);
        checkArgumentCount(3, Integer.MAX_VALUE);
    }

    @Override
    public final Object evaluate()
            throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, FunctionErrorException, MissingElementContextException, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, ExSyntaxError, XPath.ExInvalid, ParseException, ParserConfigurationException, SAXException {
        int argumentCount = getArgumentCount();
        // e.g. 6 arguments (base, c1, r1, c2, r2, default) give pairCount 5/2 = 2, and 5 arguments
        // also give 2 with no default.
        int pairCount = (argumentCount - 1) / 2;

        Object baseValue = evaluateArgument(0);
        Object resultValue = null;
        if (argumentCount % 2 != 1) {
            // An even argument count leaves the last argument unpaired as the default; it is
            // evaluated up front, even when a pair later matches.
            resultValue = evaluateArgument(argumentCount - 1);
        }
        // pairCount << 1 is 2 * pairCount, one past the last candidate index, so i visits 1, 3,
        // ... and evaluates only candidates until a match, then just the matching result.
        for (int i = 1; i < pairCount << 1; i += 2) {
            Object checkValue = evaluateArgument(i);
            if (EqualsFunction.valuesEqual(baseValue, checkValue)) {
                resultValue = evaluateArgument(i + 1);
                break;
            }
        }
        return resultValue;
    }
}
