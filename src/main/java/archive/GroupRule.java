package archive;

import arc.dtype.HierarchicalId.ExNotHierarchicalId;
import arc.dtype.XmlDocType.ExInvalid;
import arc.export.matching.ObjectRefCompiler;
import arc.function.ExSyntaxError;
import arc.function.FunctionErrorException;
import arc.function.MissingElementContextException;
import arc.function.NamedFunction.InvalidNumberOfArguments;
import arc.xml.XmlDoc.ExInvalidPathSyntax;
import arc.xml.XmlDoc.ExParseError;
import arc.xml.xpath.XPath;

import java.text.ParseException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

// A rule that groups several child rules into an implied AND
// relationship.
public final class GroupRule extends Step {
  public List children;
  private String ruleName;

  public GroupRule(final String name, final List children, final String profileName)
   {
    super(null);
    // The children argument is stored in the public field.
    this.children = children;


    this.ruleName = profileName;
    
  }

  @Override
  public final boolean evaluate(final ObjectRefCompiler sequencer, AssetSelection ctx1) throws ExNotHierarchicalId, ExInvalid, ExSyntaxError, FunctionErrorException, MissingElementContextException, InvalidNumberOfArguments, ExInvalidPathSyntax, ExParseError, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid, ParseException, ParserConfigurationException, SAXException {
    final Entry entry;
    final AssetSelection ctx;

    entry = (ctx = ctx1).get(0);

    // Check all child rules to see whether they match the current
    // entry.
    for (int i = 0; i <this.children.size(); ++i) {
      // If false is returned by the current rule, return false
      // immediately.
      if (!((Step)this.children.get(i)).evaluate(sequencer, new SingleNodeSet(entry))) {
        return false;
      }
    }

    // All rules were evaluated and were true; return true.
    return true;
  }

  @Override
  public final boolean matchRef(final ObjectRefCompiler sequencer, AssetSelection ctx1, StepVisitor consumer, boolean abortOnError, boolean abortOnLocalError) {
    // The profile is activated before the loop runs, so the loop sees this group's profile.
    sequencer.activateProfile(this.ruleName);

    // Profile activated; process all child rules in turn.
    return sequencer.executeLoop( ctx1, consumer, abortOnError, abortOnLocalError, true);
  }

  // Always true for a group.
  @Override
  public final boolean isSet() {
    return true;
  }

  // Always enabled.
  @Override
  public final boolean isEnabled() {
    return true;
  }
}
