/*
 * Assigns a variable when evaluated: it runs the stored expression in the calling thread's current
 * VariableScope, stores the value under the name, and returns it.
 */
package archive;

import arc.dtype.HierarchicalId;
import arc.dtype.XmlDocType;
import arc.function.FunctionErrorException;
import arc.function.MissingElementContextException;
import arc.function.parser.ExNoScope;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.text.ParseException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public final class VariableReference implements Expression {

  private String name;
  private Expression expression;

  public VariableReference(String name, Expression value) {
    this.name = name;
    this.expression = value;
  }

  @Override
  public final Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, FunctionErrorException, MissingElementContextException, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, ExSyntaxError, XPath.ExInvalid, ParseException, ParserConfigurationException, SAXException {

    VariableScope scope = VariableScope.current();

    // Without a scope on this thread, evaluation fails with ExNoScope before the expression is
    // run.
    if (scope == null) {
      throw new ExNoScope();
    }

    // Each evaluation re-runs the expression and overwrites any earlier value stored under the
    // name.
    return scope.define(name, expression);

  }

}
