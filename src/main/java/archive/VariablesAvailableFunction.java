/*
 * Returns true when a current variable scope exists and false otherwise.
 */
package archive;

import arc.function.NamedFunction;

import java.util.List;

public final class VariablesAvailableFunction extends NamedFunction {
	public static final FunctionDescriptor factory = new VariablesAvailableFactory();


	public VariablesAvailableFunction(List<Expression> arguments) throws InvalidNumberOfArguments {
		super(factory, arguments);
		checkArgumentCount(1, 1);
	}

	@Override
	public final Object evaluate() {
		final VariableScope variables;
		// Only the presence of the scope is checked; its contents are not inspected.
		if ((variables = VariableScope.current()) == null)
			return false;
		else
			return true;
	}
}
