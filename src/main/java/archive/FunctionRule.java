/*
 * Evaluates a stored function-language expression against the first entry of a selection and turns
 * the result into a boolean. Each call compiles the text with the shared function lookup, installs
 * an evaluation context built from the entry's kind, runs the expression, casts its value and then
 * clears the context.
 */
package archive;

import arc.dtype.HierarchicalId.ExNotHierarchicalId;
import arc.dtype.XmlDocType.ExInvalid;
import arc.export.matching.ObjectRefCompiler;
import arc.function.ExSyntaxError;
import arc.function.FunctionErrorException;
import arc.function.MissingElementContextException;
import arc.function.NamedFunction.InvalidNumberOfArguments;
import arc.function.parser.FunctionCompiler;
import arc.xml.XmlDoc.ExInvalidPathSyntax;
import arc.xml.XmlDoc.ExParseError;
import arc.xml.xpath.XPath;

import java.text.ParseException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

// A function step that can be evaluated to generate a boolean value.
public final class FunctionRule extends Step {
  private String expression;

  public FunctionRule(
    final String name,
    final String programText)
  {
    super(null);
    this.expression = programText;
  }

  @Override
  public final boolean evaluate(final ObjectRefCompiler sequencer, AssetSelection ctx1) throws ExNotHierarchicalId, ExInvalid, ExSyntaxError, FunctionErrorException, MissingElementContextException, InvalidNumberOfArguments, ExInvalidPathSyntax, ExParseError, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid, ParseException, ParserConfigurationException, SAXException {
    final Entry entry;
    final AssetSelection ctx;

    entry = (ctx = ctx1).get(0);

    // Try to interpret the expression and cast the value to a boolean.
    final Expression expr;

    // The text is compiled on every evaluation, with no cached form, so a syntax error surfaces
    // here before any context is installed.
    expr = FunctionCompiler.compile(this.expression,
                                             FunctionRegistry.getLookup()
                                             );

    EvaluationContext.contextHolder.set(
      new EvaluationContext(entry.kind)
      );

    try {
      return CastFunction.toBoolean(expr.evaluate());
    }
    finally {
      // Runs in finally so the context is cleared even when evaluation or the boolean cast throws.
      EvaluationContext.clear();
    }
  }
}
