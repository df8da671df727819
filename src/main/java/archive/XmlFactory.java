/*
 * Creates XmlFunction expressions and supplies the string "xml"; XmlFunction stores one instance
 * of this class as its static FACTORY and gives it to NamedFunction during construction.
 */
package archive;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

/**
 * A factory class for {@link XmlFunction}.
 */
final class XmlFactory implements FunctionDescriptor
{
	/***************************************************************************
	 * @see FunctionDescriptor#create
	 ***************************************************************************
	 */
	@Override
	public final Expression create(List arguments) throws InvalidNumberOfArguments
	{
		// XmlFunction requires exactly one argument; a list of two entries, for example, throws
		// InvalidNumberOfArguments here.
		return new XmlFunction(arguments);
	}

	/***************************************************************************
	 * @see FunctionDescriptor#evaluate
	 ***************************************************************************
	 */
	@Override
	public final String evaluate()
	{
		// Constant literal that does not depend on any state.
		return "xml";
	}
}
