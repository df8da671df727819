/*
 * Inverts a wrapped step's boolean result during evaluation. When driving matches it does not
 * consult the wrapped step at all: it reports itself for the selection's current entry through the
 * compiler's dispatch.
 */
package archive;

import arc.dtype.HierarchicalId.ExNotHierarchicalId;
import arc.dtype.XmlDocType.ExInvalid;
import arc.export.matching.ObjectRefCompiler;
import arc.export.matching.ObjectRefCompiler.ExTerminated;
import arc.function.ExSyntaxError;
import arc.function.FunctionErrorException;
import arc.function.MissingElementContextException;
import arc.function.NamedFunction.InvalidNumberOfArguments;
import arc.xml.XmlDoc.ExInvalidPathSyntax;
import arc.xml.XmlDoc.ExParseError;
import arc.xml.xpath.XPath;

import java.text.ParseException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

// A rule that negates another child rule.
public final class NotRule extends Step {
  private Step inner;

  public NotRule(final Step inner) {
    super(null);
    this.inner = inner;
  }

  @Override
  public final boolean evaluate(final ObjectRefCompiler sequencer, AssetSelection ctx1) throws ExNotHierarchicalId, ExInvalid, ExSyntaxError, FunctionErrorException, MissingElementContextException, InvalidNumberOfArguments, ExInvalidPathSyntax, ExParseError, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid, ParseException, ParserConfigurationException, SAXException {
    // Any exception thrown by the inner step propagates unchanged rather than being treated as
    // false.
    if (this.inner.evaluate(sequencer, ctx1)) {
      return false;
    }
    else {
      return true;
    }
  }

  @Override
  public final boolean matchRef(final ObjectRefCompiler sequencer, AssetSelection ctx1, StepVisitor consumer, boolean abortOnError, boolean abortOnLocalError) throws ExTerminated, ExInvalidPathSyntax, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid {
    final Entry e;
    final AssetSelection ctx;

    // Uses current() rather than get(0) to pick the entry handed to dispatch.
    e = (ctx = ctx1).current();
    if (this.isEnabled()) {
      // Each dispatch receives a freshly constructed SearchCriteria, so no criteria object is
      // shared between calls.
      sequencer.dispatch(this
                         , e,
                         consumer,
                         new SearchCriteria(),
                         abortOnError,
                         abortOnLocalError);
    }
    // True is returned whether or not the rule was enabled and dispatched.
    return true;
  }
}
