/*
 * Name-to-value store for expression variables, with one current scope per thread. define
 * evaluates an expression and stores the result, set stores a value directly, and lookup reads a
 * value back, optionally throwing when a name has no value.
 */
package archive;

import arc.dtype.HierarchicalId;
import arc.dtype.XmlDocType;
import arc.function.FunctionErrorException;
import arc.function.MissingElementContextException;
import arc.function.parser.ExVariableNotFound;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public final class VariableScope {

  /**
   * Each thread has its own slot, so current() returns only that thread's scope.
   */
  private static ThreadLocal currentScope = new ThreadLocal();
  private Map values;

  public VariableScope() {

    values = new HashMap();

  }

  public static VariableScope current() {
    return (VariableScope) currentScope.get();
  }

  public final boolean has(String name) {
    return values.containsKey(name);
  }

  public final Object getValue(String name) {
    return lookup(name, true);
  }

  public final Object lookup(String name, boolean errorIfNotFound) {

    Object result;

    // A name stored with null looks missing here, so getValue throws ExVariableNotFound even
    // though has returns true.
    if ((result = values.get(name)) == null && errorIfNotFound) {
      throw new ExVariableNotFound(name);
    }

    return result;

  }

  public final Object define(String name, Expression expression) throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, FunctionErrorException, MissingElementContextException, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, ExSyntaxError, XPath.ExInvalid, ParseException, ParserConfigurationException, SAXException {

    // Evaluation runs first, so if it throws, the previous value for the name stays.
    Object value = expression.evaluate();

    values.put(name, value);

    return value;

  }

  public final void set(String name, Object value) {
    values.put(name, value);
  }

}
