/*
 * Implements a two-argument "less than or equal" test over evaluated expression values, returning
 * a Boolean. Nulls are settled first. Then up to three comparers are tried in turn, and the first
 * one that can compare the pair decides the result.
 */
package archive;

import arc.dtype.HierarchicalId;
import arc.dtype.XmlDocType;
import arc.function.FunctionErrorException;
import arc.function.MissingElementContextException;
import arc.function.NamedFunction;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.text.ParseException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public final class LessThanOrEqual extends PairFunction {
	public static final FunctionDescriptor factory = new LessThanOrEqualFactory();


	public LessThanOrEqual(List predicates) throws NamedFunction.InvalidNumberOfArguments {
		super(factory, predicates);
		// Both bounds are 2, so only a two-argument list is accepted.
		checkArgumentCount(2, 2);
	}

	public LessThanOrEqual(Expression arg1, Expression arg2) {
		// No count check is needed here because the list is built from exactly two expressions.
		super(factory, Util.asList(new Expression[]{arg1, arg2}));
	}

	@Override
	protected final Expression combinePair(NamedFunction arg1, NamedFunction arg2) {
		return null;
	}

	@Override
	public final Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, FunctionErrorException, MissingElementContextException, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, ExSyntaxError, XPath.ExInvalid, ParseException, ParserConfigurationException, SAXException {
		final Object arg1 = evaluateArgument(0), arg2 = evaluateArgument(1);
		// Two nulls count as equal, giving true. A null on just one side, as in null against 5 or
		// 5 against null, gives false.
		if (arg1 == null) {
			return arg2 == null;
		}
		else if (arg2 == null) {
			return false;
		}
		// Each comparison yields Integer.MIN_VALUE when it cannot compare the two values
		int result;
		// For example, if Util.compare returns -1 for the pair, the result is true and the two
		// fallback comparers are never called.
		if ((result = Util.compare(arg1, arg2)) != Integer.MIN_VALUE)
			return result <= 0;
		if ((result = SnapshotTool.compareValues(arg1, arg2)) != Integer.MIN_VALUE)
			return result <= 0;
		if ((result = SnapshotTool.compareWithFallback(arg1, arg2)) != Integer.MIN_VALUE)
			return result <= 0;
		// When none of the three comparers can handle the pair, the values are treated as
		// unordered and the result is false.
		return false;
	}
}
