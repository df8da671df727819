/*
 * Base for two-operand functions that may merge their operands during simplification. simplify
 * runs the inherited simplification first. If the result is a function whose first two arguments
 * are both functions, it asks the subclass's combinePair for a replacement, and a null reply keeps
 * the simplified expression.
 */
package archive;

import arc.function.NamedFunction;

import java.util.List;

public abstract class PairFunction
        extends NamedFunction {
    public PairFunction(FunctionDescriptor functionDescriptor, List args) {
        super(functionDescriptor, args);
    }

    /**
     * Return null to decline; a non-null result replaces the whole pair expression.
     */
    protected abstract Expression combinePair(NamedFunction lhs, NamedFunction rhs);

    @Override
    protected final Expression simplify() throws NamedFunction.InvalidNumberOfArguments {
        Expression expr = super.simplify();
        if (expr instanceof NamedFunction) {
            NamedFunction pair = (NamedFunction) expr;
            NamedFunction lhs = pair.getFunctionArgument(0);
            NamedFunction rhs = pair.getFunctionArgument(1);
            // If either argument is null, no combining is attempted and the simplified expression
            // is returned.
            if ((lhs != null) && (rhs != null)) {
                Expression combinedExpr = combinePair(lhs, rhs);
                if (combinedExpr == null) {
                    return expr;
                }
                return combinedExpr;
            }
            return expr;
        }
        return expr;
    }

}
