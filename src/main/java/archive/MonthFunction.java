/*
 * Takes the month part of one evaluated argument by calling TextUtil.datePart with Calendar.MONTH.
 * When the argument is a collection, each element is passed to datePart in iteration order. The
 * results are collected into a new list with one entry per element. Any other argument, null
 * included, is handed to datePart as a single value.
 */
package archive;

import arc.dtype.HierarchicalId;
import arc.dtype.XmlDocType;
import arc.function.FunctionErrorException;
import arc.function.MissingElementContextException;
import arc.function.NamedFunction;
import arc.function.NamedFunction.InvalidNumberOfArguments;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * This is a function which is used to get the month out of a fuzzy
 * date value.<p>
 */
public final class MonthFunction extends NamedFunction {
    public static final FunctionDescriptor factory =
        new MonthFunctionFactory();

    public MonthFunction(List args) throws InvalidNumberOfArguments {
        super(factory, args);
        checkArgumentCount(1, 1);
    }

    @Override
    public final Object evaluate()
        throws HierarchicalId.ExNotHierarchicalId,
        XmlDocType.ExInvalid,
        FunctionErrorException, MissingElementContextException,
        XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError,
        ExSyntaxError, XPath.ExInvalid, ParseException,
        ParserConfigurationException, SAXException {
        Object arg = null;

        // A null argument fails the instanceof test and goes to the single-value branch, so
        // datePart receives the null.
        if ((arg = evaluateArgument(0)) instanceof Collection) {
            List list = new ArrayList(((Collection)arg).size());

            Iterator it = ((Collection)arg).iterator();

            while (it.hasNext()) {
                Object value = it.next();

                // Elements are not recursed into; a nested collection goes to datePart as it is.
                list.add(TextUtil.datePart(value, Calendar.MONTH));
            }

            return list;
        } else {
            return TextUtil.datePart(arg, Calendar.MONTH);
        }
    }
}
