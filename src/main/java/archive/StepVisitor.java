package archive;

import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

/**
 * Receives each entry selected by a construct.
 */
public interface StepVisitor
{
  /** Handles the entry; the writer stores its content. Returns whether the entry was taken. */
  boolean visit(Step step, Entry entry, SearchCriteria criteria, ContentWriter writer);

  /** Whether the transform profile of a construct can be used. */
  boolean accept(String profile) throws ExSyntaxError, XPath.ExInvalid;
}
