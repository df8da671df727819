/*
 * Chooses between two argument expressions according to a condition. The first argument is
 * converted with CastFunction.toBoolean. Only the selected branch is then evaluated, so the other
 * branch's side effects and exceptions never occur. The constructor requires exactly three
 * arguments: condition, then-value, else-value.
 */
package archive;

import arc.function.FunctionErrorException;
import arc.function.MissingElementContextException;
import arc.function.NamedFunction;

import java.util.List;

public final class IfFunction extends NamedFunction {

    // ===========================================================
    // Static Members
    // ===========================================================
    @SuppressWarnings("hiding")
    public static final FunctionDescriptor factory = new IfFactory();

    // ===========================================================
    // Constructors
    // ===========================================================
    /**
     * Creates a new instance of IfFunction.
     * 
     * @param arguments
     * @throws InvalidNumberOfArguments
     */
    public IfFunction(List arguments)
            throws NamedFunction.InvalidNumberOfArguments {
        super(factory, arguments);

        // we need exactly 3 arguments
        checkArgumentCount(3, 3);
    }

    // ===========================================================
    // Methods
    // ===========================================================
    @Override
    protected final Expression simplify()
            throws NamedFunction.InvalidNumberOfArguments {

        // Adds no rule of its own; simplification is left entirely to the superclass.
        return super.simplify();
    }

    @Override
    public final Object evaluate()
            throws arc.dtype.HierarchicalId.ExNotHierarchicalId,
            arc.dtype.XmlDocType.ExInvalid, FunctionErrorException,
            MissingElementContextException,
            arc.xml.XmlDoc.ExInvalidPathSyntax, arc.xml.XmlDoc.ExParseError,
            arc.xml.xpath.ExSyntaxError, arc.xml.xpath.XPath.ExInvalid,
            java.text.ParseException, javax.xml.parsers.ParserConfigurationException,
            org.xml.sax.SAXException {
        // Only argument 0 is evaluated before the choice; for instance, a true condition returns
        // argument 1's value and never evaluates argument 2.
        boolean evalValue = CastFunction.toBoolean(evaluateArgument(0));
        if  (evalValue) {
            return evaluateArgument(1);
        }
        // Any condition value that toBoolean does not map to true selects the third argument.
        return evaluateArgument(2);
    }

    @Override
    public final String toString() {
        if (getArgumentCount() == 0) {
            return this.getName() + "(" + ( (Object) null).toString() + ","
                    + ( (Object) null).toString() + ","
                    + ( (Object) null).toString() + ")";
        }
        return super.toString();
    }
}
