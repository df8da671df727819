package archive;

import java.io.PrintStream;
import java.util.List;

// A listener that prints a trace of each consumed object and the
// construct that matched it to a PrintStream, then passes it on to the
// next listener, if any.
public final class DebugTraceListener implements StepVisitor {
  private PrintStream out;

  // The next listener to which to report the evaluation of a rule.
  private StepVisitor next;

  public DebugTraceListener(final PrintStream out, final StepVisitor next) {
    this.out = out;
    this.next = next;
  }

  @Override
  public final boolean visit(final Step rule, final Entry entry, final SearchCriteria criteria, final ContentWriter analyzer) {
    StringBuilder buf;

    buf = new StringBuilder();
    // Each section opens with a newline and tab indent, so the report spans several lines per
    // consumed entry.
    buf .append( new StringBuilder().append( "Consume: ").append( entry. title).append( " ").toString());
      
    buf.append( "[");
    buf.append( new StringBuilder().append( "construct: ").append(  rule.name).toString());

    // Report the rename rules.
    Step n= rule;
    ListEntry source;
    if (( source = n.source) != null) {
      buf.append( "\n\t\t\t\trenamerules [");
      buf .append( new StringBuilder().append( "separator: ").append(  source. name).append( ", ").toString());
      buf .append( new StringBuilder().append( "values: ").append(  Util.join( source. values)).toString());
      buf.append( "]");
    }

    // Report the boolean settings.
    buf .append( new StringBuilder().append(  "\n\t\t\t\tdecompress: ").append( rule.isVisible()).append( "\n\t\t\t\tinclude-asset-name: ").append(  rule.isLocked()).toString());

    // Report the related entries.
    n= rule;
    RuleSet target;
    // The related section is written only when a target exists and its pattern list is not empty.
    if ((( target = n.target) != null) && Util.isNotEmpty( target. rules)) {
      buf.append( "\n\t\t\t\trelated [");
      for ( NamedPattern pattern : (List<NamedPattern>) target. rules) {
        buf .append( new StringBuilder().append( "\n\t\t\t\t\tEntry: ").append( pattern. value).append( ":").append( pattern. name).toString());
      }
      buf.append( "\n\t\t\t\t]");
    }

    // Report the directory rules.
    n= rule;
    EntryList filter;
    if (( filter = n.filter) != null) {
      buf.append( "\n\t\t\t\tdirectoryPathRules [");
      buf .append( new StringBuilder().append( "values: ").append(  Util.join(  filter. entries)).toString());
      buf.append( "]");
    }

    // Close up the report.
    buf.append( "\n\t\t\t   ]");

    out.println( buf.toString());

    // Report to the next listener.
    if (next != null) {
      // The next listener's answer is returned; with no next listener the entry counts as handled
      // and true is returned.
      return next.visit(rule, entry, criteria, analyzer);
    }
    else {
      return true;
    }
  }

  // Accept all types of rule statements.
  @Override
  public final boolean accept(String kind) {
    // Every kind is accepted, so this listener never filters what reaches the next one.
    return true;
  }
}
