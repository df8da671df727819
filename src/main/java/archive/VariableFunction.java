package archive;

import arc.function.parser.ExVariableNotFound;

/**
 * Function which performs a variable lookup 
 *
 * Note this is not a NamedFunction - it is an expression which looks up the value of
 * the variable.
 */
public final class VariableFunction implements Expression
{
    /**
     * Sets the name of the variable.
     */
    public VariableFunction(String name)
    {
        // The name is fixed at construction; the value is looked up again on each evaluation.
        _name = name;
    }

    /**
     * Look up the variable and return its value.
     *
     * @throws ExVariableNotFound  If there is no current variable scope.
     */
    public Object evaluate()
    {
        // The scope is read when the expression is evaluated, not when it is built, so the same
        // expression can give different values in different scopes.
        VariableScope scope = VariableScope.current();
        if (scope == null) throw new ExVariableNotFound(_name);
        return scope.getValue(_name);
    }

    private String _name;
}
