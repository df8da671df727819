/*
 * Evaluates two argument expressions and answers, as a Boolean, whether the first is greater than
 * the second. Nulls are settled before any comparison. After that, up to three comparators are
 * tried in turn: Util.compare, then SnapshotTool.compareValues, then
 * SnapshotTool.compareWithFallback. The code moves on only when a comparator returns
 * Integer.MIN_VALUE. Only a strictly positive result yields true, so equal values give false.
 */
package archive;

import arc.function.FunctionErrorException;
import arc.function.MissingElementContextException;
import arc.function.NamedFunction;

import java.util.List;

public final class GreaterThanFunction extends PairFunction {

    // ===========================================================
    // Static Members
    // ===========================================================
    @SuppressWarnings("hiding")
    public static final FunctionDescriptor factory = new GreaterThanFactory();

    // ===========================================================
    // Constructors
    // ===========================================================
    /**
     * Creates a new instance of GreaterThanFunction.
     * 
     * @param arguments
     * @throws InvalidNumberOfArguments
     */
    public GreaterThanFunction(List arguments)
            throws NamedFunction.InvalidNumberOfArguments {
        super(factory, arguments);

        // we need exactly 2 arguments
        checkArgumentCount(2, 2);
    }

    /**
     * Builds the pair directly from two expressions; the list always has two entries, so no
     * argument-count check runs here.
     */
    public GreaterThanFunction(Expression arg0, Expression arg1) {
        super(factory, Util.asList(new Expression[]{arg0, arg1}));
    }
    
    

    // ===========================================================
    // Methods
    // ===========================================================
    @Override
    protected final Expression combinePair(NamedFunction a, NamedFunction b) {
        return null;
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
        
        Object arg1 = evaluateArgument(0);
        Object arg2 = evaluateArgument(1);
        
        // When both values are null the result is false. A null first value gives true and a null
        // second value false, as in "ge".
        if (arg1 == null) {
            if (arg2 == null)
                return false;
            return true;
        }
        
        if (arg2 == null) {
            return false;
        }
        
        // Integer.MIN_VALUE is read as "no ordering" rather than as a negative result, so the next
        // comparator is consulted; if all three return it, the answer is false.
        int result = Util.compare(arg1, arg2);
        if (result == Integer.MIN_VALUE) {
            // try again with the other comparisons
            result = SnapshotTool.compareValues(arg1, arg2);
            if (result == Integer.MIN_VALUE) {
                result = SnapshotTool.compareWithFallback(arg1, arg2);
                if (result == Integer.MIN_VALUE) {
                    return false;
                }
            }
        }
        
        // For example, 5 and 3 compare positive and give true, while 3 and 3 compare as zero and
        // give false.
        if (result > 0) {
            return true;
        }
        
        
        return false;

    }
}
