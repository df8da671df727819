package archive;

import arc.dtype.HierarchicalId$ExNotHierarchicalId;
import arc.dtype.XmlDocType$ExInvalid;
import arc.function.FunctionErrorException;
import arc.function.MissingElementContextException;
import arc.function.NamedFunction;
import arc.function.NamedFunction$InvalidNumberOfArguments;
import arc.xml.XmlDoc$ExInvalidPathSyntax;
import arc.xml.XmlDoc$ExParseError;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath$ExInvalid;

import java.text.ParseException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Converts its single argument to boolean using CastFunction.toBoolean rules.
 */
public final class BooleanFunction
        extends NamedFunction {
    public static final FunctionDescriptor FACTORY = new BooleanFunctionFactory();

    public BooleanFunction(List args)
            throws NamedFunction$InvalidNumberOfArguments {
        super(FACTORY, args);
        checkArgumentCount(1, 1);
    }

    /**
     * Never folds into a constant and returns itself, so the argument is evaluated each time.
     */
    @Override
    protected final Expression simplify() {
        getArgument(0);
        return this;
    }

    @Override
    public final Object evaluate()
            throws HierarchicalId$ExNotHierarchicalId, XmlDocType$ExInvalid, FunctionErrorException, MissingElementContextException, XmlDoc$ExInvalidPathSyntax, XmlDoc$ExParseError, ExSyntaxError, XPath$ExInvalid, ParseException, ParserConfigurationException, SAXException {
        Object value = evaluateArgument(0);
        return CastFunction.toBoolean(value);
    }
}
