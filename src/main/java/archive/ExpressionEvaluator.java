/*
 * Adapts an Expression to Evaluator, turning any throwable from evaluation into null.
 */
package archive;

import arc.function.NamedFunction;

public final class ExpressionEvaluator implements Evaluator {

	public ExpressionEvaluator(NamedFunction namedFunction) {

	}

	private static Object evaluateSafely(Expression expression) {

		try {
			return expression.evaluate();
		} catch (Throwable e) {
			return null;
		}

	}

	@Override
	public final Object evaluate(Object value) {
		// A value that is not an Expression fails this cast outside the try, so that exception
		// propagates.
		return evaluateSafely((Expression) value);
	}

}
