package archive;

import arc.dtype.HierarchicalId;
import arc.dtype.XmlDocType;
import arc.export.matching.ObjectRefCompiler;
import arc.function.ExSyntaxError;
import arc.function.FunctionErrorException;
import arc.function.MissingElementContextException;
import arc.function.NamedFunction;
import arc.xml.XmlDoc;
import arc.xml.xpath.XPath;

import java.text.ParseException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * A construct of an export profile: a condition on the current entry of a selection, and what to
 * do with a matching entry. The public fields are set by the profile compiler or the command
 * that builds the profile.
 */
public abstract class Step
{
  public String name;

  /** Transform options; null when the content is fetched as it is. */
  public StepOptions options;

  /** Collision mode for files already there: 0 skip, 1 rename, other replace. */
  public int count;

  /** Rename rules for the written file. */
  public ListEntry source;

  /** Related paths to fetch as well. */
  public RuleSet target;

  /** Directory path rules below the destination. */
  public EntryList filter;

  /** Folder levels: start 2 lays the namespace out, keeping its last 'end' parts. */
  public IntRange range;

  /** Archive level; a level of zero or more is inline and not dispatched. */
  public int depth = -1;

  /** A construct that is not enabled consumes its entries without fetching them. */
  public boolean enabled;

  /** Unpacks archive content. */
  public boolean decompress;

  /** Puts the content into a folder named after the asset. */
  public boolean includeAssetName;

  protected Step(String name)
  {
    this.name = name;
  }

  public boolean isEnabled()
  {
    return enabled;
  }

  /** Whether the profile may select this construct for an entry. */
  public boolean isSet()
  {
    // Always true in this class, so every construct may be selected unless a subclass overrides
    // this.
    return true;
  }

  /**
   * isVisible and isLocked report decompress and includeAssetName, so setting either field changes
   * these answers too.
   */
  public boolean isVisible()
  {
    return decompress;
  }

  public boolean isLocked()
  {
    return includeAssetName;
  }

  /**
   * Decides whether the current entry of the selection meets this construct's condition.
   */
  public abstract boolean evaluate(ObjectRefCompiler sequencer, AssetSelection selection) throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError, FunctionErrorException, MissingElementContextException, NamedFunction.InvalidNumberOfArguments, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid, ParseException, ParserConfigurationException, SAXException;

  /**
   * Takes the current entry from the selection and dispatches this construct for it.
   */
  public boolean matchRef(ObjectRefCompiler sequencer, AssetSelection selection, StepVisitor visitor, boolean abortOnError, boolean abortOnLocalError) throws ObjectRefCompiler.ExTerminated, XmlDoc.ExInvalidPathSyntax, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid
  {
    // Each dispatch gets a fresh SearchCriteria with default values, so no criteria carry over
    // between entries.
    sequencer.dispatch(this, selection.current(), visitor, new SearchCriteria(), abortOnError, abortOnLocalError);
    // Always returns true; a failed dispatch comes out as one of the declared exceptions, not as
    // false.
    return true;
  }
}
