/*
 * Expands directive comments in text: variable tags become their value, include tags insert
 * recursively processed text read from the environment's namespace stream, and if, ifdef and
 * ifndef blocks keep one branch. process scans with directivePattern and copies the text between
 * tags. Conditional blocks go to keepBranch or skipBranch, which append the chosen branch, itself
 * processed recursively, and return the text after the matching endif; process then rescans that
 * text from its start. Checked failures, such as a missing endif, are rethrown unchecked.
 */
package archive;

import arc.streams.StreamCopy;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Class supports simple processing directives (variable, include, if, ifdef,
  * ifndef) written as <i>&lt;!--#mf:...--&gt;</i> comments.
  *
  */
public final class VarSubstituter
{
  public static String process(String srcText, VarSubContext context, Environment env)
  {
    try {
      int lastTagEnd = 0;
      // The source length plus 1024 is only a starting capacity; StringBuffer grows past it as
      // needed.
      StringBuffer text = new StringBuffer(srcText.length() + 1024);
      String processingText = srcText;

      Matcher matcher = directivePattern.matcher(processingText);

      while (matcher.find()) {
        // Append text up to the start of this tag.
        //
        if (matcher.start() > lastTagEnd) {
          text.append(processingText.substring(lastTagEnd, matcher.start()));
        }

        String directive = matcher.group(1);
        String name;

        // Group 1 is null only for the if alternative of the pattern, whose directive, name,
        // operator and quoted value are groups 3 to 6.
        if (directive == null) {
          // If null, then its an IF-tag.
          //
          directive = matcher.group(3);
          name      = matcher.group(4);

        } else {
          name = matcher.group(2);
        }

        if (directive.equalsIgnoreCase("variable")) {

          text.append(context.getVariable(name));
          // Moving lastTagEnd past the tag keeps the tag text itself out of the output.
          lastTagEnd = matcher.end();
          continue;
        }

        if (directive.equalsIgnoreCase("include")) {

          // The whole namespace stream is copied into a buffer sized from its remaining length and
          // decoded to text, and the stream is closed even when the copy fails.
          MetaInputStream input = env.getNamespace();
          String          includeText;

          try {
            GrowableByteOutputStream output = new GrowableByteOutputStream((int)input.remaining());

            StreamCopy.copySource(input, output);
            includeText = output.decode();

          } finally {
            input.close();
          }
          text.append(process(includeText, context, env));

          lastTagEnd = matcher.end();
          continue;
        }

        if (directive.equalsIgnoreCase("if")) {

          String operator = matcher.group(5);
          String value    = matcher.group(6);

          String currValue;

          if (context.hasVariable(name)) {
            currValue = context.getVariable(name);
          } else {
            currValue = null;
          }

          boolean doSkip = false;

          // With = the branch is skipped when the variable is undefined or differs ignoring case;
          // with != it is skipped only when the variable is defined and equal ignoring case, so an
          // undefined variable passes != .
          if (operator.equals("=")) {

            if (currValue == null)                      doSkip = true;
            else if (!currValue.equalsIgnoreCase(value)) doSkip = true;

          } else {
            if (currValue != null && currValue.equalsIgnoreCase(value)) doSkip = true;
          }
          if (doSkip) {
            processingText = skipBranch(matcher, directive, name, text, processingText, context, env);
          } else {
            processingText = keepBranch(matcher, directive, name, text, processingText, context, env);
          }
          // The branch helpers return only the text after the matching endif, so the matcher
          // restarts on that remainder and lastTagEnd resets to 0; text before the tag is already
          // in the result.
          matcher = directivePattern.matcher(processingText);
          lastTagEnd = 0;
          continue;
        }

        if (directive.equalsIgnoreCase("ifdef")) {

          if (context.hasVariable(name)) {
            processingText = keepBranch(matcher, directive, name, text, processingText, context, env);
          } else {
            processingText = skipBranch(matcher, directive, name, text, processingText, context, env);
          }
          matcher = directivePattern.matcher(processingText);
          lastTagEnd = 0;
          continue;
        }

        if (directive.equalsIgnoreCase("ifndef")) {

          if (context.hasVariable(name)) {
            processingText = skipBranch(matcher, directive, name, text, processingText, context, env);
          } else {
            processingText = keepBranch(matcher, directive, name, text, processingText, context, env);
          }
          matcher = directivePattern.matcher(processingText);
          lastTagEnd = 0;
          continue;
        }
        throw new Exception("Invalid processing directive <!--#mf:"+directive+" "+name+"-->. Supported directives are one of [variable,if,ifdef,ifndef,endif,include]");
      }
      // Append any trailing text.
      //
      if (lastTagEnd < processingText.length()) {
        // Appends the text after the last tag, which after a conditional block is the rest of the
        // rescanned remainder.
        text.append(processingText.substring(lastTagEnd));
      }
      return text.toString();

    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  // Private
  // ****************************************************************************
  private static String keepBranch(Matcher parentMatcher, String parentTag, String parentTagName, StringBuffer result, String text, VarSubContext context, Environment env)
  {
    try {
      // Keeps the text between the opening tag and a same-named else, or up to the same-named
      // endif when there is no else. Example: a<!--#mf:ifdef X-->b<!--#mf:else X-->c<!--#mf:endif
      // X-->d becomes abd when X is defined and acd when not, because skipBranch keeps only c.
      int startTag = parentMatcher.end();
      String trailText = text.substring(startTag);

      Matcher matcher = endDirectivePattern.matcher(trailText);

      int     lastTagEnd = 0;
      boolean foundClose = false;
      boolean inElse     = false;
      boolean doOutputBranchContent   = true;

      StringBuffer branchContent   = new StringBuffer();

      while (matcher.find()) {

        String directive = matcher.group(1);

        int startBranch = matcher.start();

        if (directive.equalsIgnoreCase("endif")) {

          String name = matcher.group(2);

          if (name.equals(parentTagName)) {
            foundClose = true;
            break;
          }
          // Moving startBranch to the tag end copies this tag, which belongs to another name, into
          // the branch, so the recursive process call can handle that nested block.
          startBranch = matcher.end();
        }

        if (directive.equalsIgnoreCase("else")) {

          String name = matcher.group(2);

          if (name.equals(parentTagName)) {
            inElse = true;
          } else {
            startBranch = matcher.end();
          }
        }

        // Append text of the last branch to the currently active branch.
        //
        if (doOutputBranchContent) {
          branchContent.append(trailText.substring(lastTagEnd, startBranch));
        }

        // After the same-named else, text is discarded up to the matching endif.
        if (inElse) doOutputBranchContent = false;

        lastTagEnd   = matcher.end();
      }
      // Without a same-named endif the block has no end, so processing fails.
      if (!foundClose) {
        throw new Exception("Invalid processing directive <!--#mf:"+parentTag+" "+parentTagName+"-->: missing closing <!--#mf:endif "+parentTagName+"-->");
      }
      // If there's still text, then append that as well.
      //
      if (doOutputBranchContent) {
        // matcher.start() is the start of the matching endif here, because the loop broke on it.
        branchContent.append(trailText.substring(lastTagEnd, matcher.start()));
      }
      // Process branch contents recursively.
      //
      result.append( process(branchContent.toString(), context, env) );

      // Returns only the text after the matching endif, which process then rescans.
      return trailText.substring(matcher.end());

    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  private static String skipBranch(Matcher parentMatcher, String parentTag, String parentTagName, StringBuffer result, String text, VarSubContext context, Environment env)
  {
    try {
      int startTag = parentMatcher.end();
      String trailText = text.substring(startTag);

      Matcher matcher = endDirectivePattern.matcher(trailText);

      int     lastTagEnd = 0;
      boolean foundClose = false;
      boolean inElse     = false;
      // The opposite of keepBranch: text is dropped up to the same-named else and kept from there
      // to the endif, so a block without an else adds nothing.
      boolean doOutputBranchContent   = false;

      StringBuffer branchContent = new StringBuffer();

      while (matcher.find()) {

        String directive = matcher.group(1);

        int startBranch = matcher.start();

        if (directive.equalsIgnoreCase("endif")) {

          String name = matcher.group(2);

          if (name.equals(parentTagName)) {
            foundClose = true;
            break;
          }
          startBranch = matcher.end();
        }

        if (directive.equalsIgnoreCase("else")) {

          String name = matcher.group(2);

          if (name.equals(parentTagName)) {
            inElse = true;
          } else {
            startBranch = matcher.end();
          }
        }

        // Append text of the last branch to the currently active branch.
        //
        if (doOutputBranchContent) {
          branchContent.append(trailText.substring(lastTagEnd, startBranch));
        }

        // Set only after the append, so the text before the else is still dropped and only the
        // text after it is kept.
        if (inElse) doOutputBranchContent = true;

        lastTagEnd   = matcher.end();
      }
      if (!foundClose) {
        throw new Exception("Invalid processing directive <!--#mf:"+parentTag+" "+parentTagName+"-->: missing closing <!--#mf:endif "+parentTagName+"-->");
      }
      // If there's still text, then append that as well.
      //
      if (doOutputBranchContent) {
        branchContent.append(trailText.substring(lastTagEnd, matcher.start()));
      }
      // Process branch contents recursively.
      //
      result.append( process(branchContent.toString(), context, env) );

      return trailText.substring(matcher.end());

    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  // Rethrows any throwable without declaring it.
  //
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t)
    throws T
  {
    throw (T)t;
  }


  /**
   * Groups 1 and 2 are the directive and name for variable, ifdef, ifndef and include; groups 3 to
   * 6 are if, the name, = or !=, and the quoted value. Names are word characters and dots, and
   * spaces are allowed before the closing -->.
   */
  private static Pattern directivePattern =
      Pattern.compile("<!--#mf:(?:(?:(variable|ifdef|ifndef|include) ([\\w\\.]+))|(?:(if) ([\\w\\.]+)(=|!=)\"(.+)\"))[ ]*-->");

  /**
   * Matches only else and endif tags, with the block name in group 2; the helpers pair them with
   * the opening tag by exact name.
   */
  private static Pattern endDirectivePattern =
      Pattern.compile("<!--#mf:(else|endif) ([\\w\\.]+)[ ]*-->");

}
