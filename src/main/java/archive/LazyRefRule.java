/*
 * Stands in for a construct named by refName and looks it up through the compiler's findConstruct
 * the first time evaluate or matchRef needs it. Both methods then forward their arguments
 * unchanged to the resolved step, so this rule answers exactly as the referenced one does.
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

// A rule that refers to another construct by name; the reference is
// resolved on first use.
public final class LazyRefRule extends Step {
  private String refName;
  private Step resolved;

  /**
   * The name argument is discarded; only the target construct name is kept.
   */
  public LazyRefRule(final String name, final String ref) {
    super(null);
    this.refName = ref;
    this.resolved = null;
  }

  /**
   * Synchronized so concurrent first calls do a single lookup and all see the same cached step. A
   * null lookup result is not remembered, so the next call looks it up again.
   */
  private synchronized Step resolve(final ObjectRefCompiler sequencer) {
    if (this.resolved == null) {
      this.resolved = sequencer.findConstruct(this.refName);
    }

    return this.resolved;
  }

  @Override
  public final boolean evaluate(final ObjectRefCompiler sequencer, AssetSelection ctx1) throws ExNotHierarchicalId, ExInvalid, ExSyntaxError, FunctionErrorException, MissingElementContextException, InvalidNumberOfArguments, ExInvalidPathSyntax, ExParseError, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid, ParseException, ParserConfigurationException, SAXException {
    final Step resolve;

    resolve = this.resolve(sequencer);
    return resolve.evaluate(sequencer, ctx1);
  }

  @Override
  public final boolean matchRef(final ObjectRefCompiler sequencer, AssetSelection ctx1, StepVisitor consumer, boolean abortOnError, boolean abortOnLocalError) throws ExTerminated, ExInvalidPathSyntax, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid {
    final Step resolve;

    resolve = this.resolve(sequencer);
    return resolve.matchRef(sequencer, ctx1, consumer, abortOnError, abortOnLocalError);
  }
}
