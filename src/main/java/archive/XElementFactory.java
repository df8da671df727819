/*
 * Describes one expression function: create turns a parsed argument list into an
 * ElementLookupFunction, and evaluate returns a fixed name string; neither method keeps any state
 * between calls.
 */
package archive;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

/**
 * A factory class for {@link XElementFunction}.
 */
final class XElementFactory implements FunctionDescriptor
{
	/***************************************************************************
	 * @see FunctionDescriptor#create
	 ***************************************************************************
	 */
	@Override
	public final Expression create(List arguments) throws InvalidNumberOfArguments
	{
		// Each call builds a fresh ElementLookupFunction and passes the given argument list
		// straight to its constructor.
		return new ElementLookupFunction(arguments);
	}

	/***************************************************************************
	 * @see FunctionDescriptor#evaluate
	 ***************************************************************************
	 */
	@Override
	public final String evaluate()
	{
		// The same literal comes back on every call, whatever arguments were given.
		return "xelement";
	}
}
