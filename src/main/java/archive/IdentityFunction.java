/*
 * Yields either a fixed value or the result of its single argument expression. The list
 * constructor wraps one argument and leaves the stored value null, so evaluate forwards argument
 * 0. The object constructor stores a constant and passes no argument list. In that case evaluate
 * returns the constant, simplify keeps the instance as it is, and toString prints the constant.
 */
package archive;

import arc.function.FunctionErrorException;
import arc.function.MissingElementContextException;
import arc.function.NamedFunction;

import java.util.List;

public final class IdentityFunction extends NamedFunction {

    // ===========================================================
    // Static Members
    // ===========================================================
    private static FunctionDescriptor factory = new IdentityFactory();

    // ===========================================================
    // Members
    // ===========================================================
    private Object value;  // null means get from first argument

    // ===========================================================
    // Constructors
    // ===========================================================
    /**
     * Creates a new instance of IdentityFunction.
     * 
     * @param value
     *                the argument values
     * @throws InvalidNumberOfArguments 
     */
    public IdentityFunction(List value) throws NamedFunction.InvalidNumberOfArguments {
        super(factory, value);
        checkArgumentCount(1,1);

    }

    /**
     * Holds a literal; as long as it is non-null, evaluate returns it without touching any
     * argument.
     */
    public IdentityFunction(Object value) {
        super(factory, null);
        this.value = value;
    }

    @Override
    protected final Expression simplify()
            throws NamedFunction.InvalidNumberOfArguments {
        // A held constant is already as simple as it can be, so superclass simplification is
        // skipped and the same instance is returned.
        if (this.value != null)
            return this;
        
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

        if (this.value == null)
            return evaluateArgument(0);
        else
            return this.value;
        
    }
    
    @Override
    public final String toString() {
        // With no arguments, the expression prints as its constant's own string form, or as the
        // word null, instead of using the superclass rendering.
        if (getArgumentCount() == 0) {
            if (this.value == null) {
                return "null";
            }
            else {
                return this.value.toString();
            }
        }
        return super.toString();
    }   

}
