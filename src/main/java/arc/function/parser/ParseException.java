package arc.function.parser;

import archive.Token2;

/*
 * This exception is thrown when parse errors are encountered.
 */
public class ParseException extends Exception {
  /**
   * True only when built from parser state; getMessage then formats the expected tokens instead of
   * the plain message.
   */
  private boolean hasDetail;

  /**
   * This is the last token that has been consumed successfully.  If
   * this object has been created due to a parse error, the token
   * following this token will (therefore) be the first error token.
   */
   public Token2 currentToken;

  /**
   * Each entry in this array is an array of integers.  Each array
   * of integers represents a sequence of tokens (by their ordinal
   * values) that is expected at this point of the parse.
   */
   public int[][] expectedTokens;

  /**
   * The images of the tokens, indexed by their ordinal values.
   */
   public String[] tokenImages;
   
  /**
   * The end of line string for this machine. */
  private String lineSeparator = System.getProperty("line.separator", "\n");
  
  /**
   * Used to convert raw characters to their escaped version
   * when these raw version cannot be used as part of an ASCII
   * string literal.
   */
  private static String escape(String str) {
	StringBuffer sb = new StringBuffer();  
	int str_len = str.length();
	for (int i=0; i<str_len; i++) {
		switch (str.charAt(i)) {
			// NUL characters are dropped rather than escaped.
			case 0 :
				continue;
			case '\b' :
				sb.append("\\b");
				continue;
			case '\t' :
				sb.append("\\t");
				continue;
			case '\n' :
				sb.append("\\n");
				continue;
			case '\f' :
				sb.append("\\f");
				continue;
			case '\r' :
				sb.append("\\r");
				continue;
			case '\"' :
				sb.append("\\\"");
				continue;
			case '\'' :
				sb.append("\\\'");
				continue;
			case '\\' :
				sb.append("\\\\");
				continue;
			default :
				char c;
				if ((c = str.charAt(i)) < 0x20 || c > 0x7e) {
					// Padding with four zeros then keeping the last four digits gives a fixed
					// width, e.g. 0x1b becomes "001b".
					String s = "0000" + Integer.toString(c, 16);
					sb.append("\\u" + s.substring(s.length() - 4, s.length()));
				} else {
					sb.append(c);
				}
				continue;
			}
		}
	return sb.toString();
  }

  /**
   * Creates an exception with the fields "currentToken",
   * "expectedTokens", and "tokenImages" set.  The flag "hasDetail"
   * is set to true so that the message is built from these fields.
   * The super class gets the empty string as its message.
   */
  public ParseException(Token2 currentToken,
                        int[][] expectedTokens,
                        String[] tokenImages
                       ) {
    // The empty message is never shown, since getMessage builds its own text while hasDetail is
    // true.
    super("");
    hasDetail = true;
    this.currentToken = currentToken;
    this.expectedTokens = expectedTokens;
    this.tokenImages = tokenImages;
  }

  /**
   * Constructing the exception in this manner makes the exception
   * behave in the normal way - i.e., as documented in the class
   * "Throwable".  The fields "currentToken", "expectedTokens", and
   * "tokenImages" do not contain relevant information.
   */

  public ParseException() {
    hasDetail = false;
  }

  /** Constructor with message. */
  public ParseException(String message) {
    super(message);
    hasDetail = false;
  }


  /**
   * This method has the standard behavior when this object has been
   * created using the standard constructors.  Otherwise, it uses
   * "currentToken" and "expectedTokens" to generate a parse error
   * message and returns it.
   */
  @Override
  public String getMessage() {
    if (!hasDetail) {
      return super.getMessage();
    } else {
      // maxSize ends as the longest expected sequence, which bounds how many encountered tokens
      // are echoed.
      StringBuffer expected = new StringBuffer();
      int maxSize = 0;
      for (int i = 0; i < expectedTokens.length; i++) {
        if (maxSize < expectedTokens[i].length) {
          maxSize = expectedTokens[i].length;
        }
        for (int j = 0; j < expectedTokens[i].length; j++) {
          expected.append(tokenImages[expectedTokens[i][j]]).append(" ");
        }
        // A sequence whose last token is not kind 0 (end of input) is only a prefix, so it is
        // marked with "...".
        if (expectedTokens[i][expectedTokens[i].length - 1] != 0) {
          expected.append("...");
        }
        expected.append(lineSeparator).append("    ");
      }
      String encountered = "Encountered \"";
      // currentToken is the last good token, so the first offending token is its successor;
      // currentToken must be non-null here.
      Token2 tok = currentToken.next;
      for (int i = 0; i < maxSize; i++) {
        if (i != 0) encountered += " ";
        // Stops at end of input so the walk never follows next past the final token.
        if (tok.kind == 0) {
          encountered += tokenImages[0];
          break;
        }
        encountered += escape(tok.image);
        tok = tok.next;
      }
      encountered += "\" at line " + currentToken.next.beginLine + ", column " + currentToken.next.beginColumn;
      String retval = encountered + "." + lineSeparator;
      if (expectedTokens.length == 1) {
        retval += "Was expecting:" + lineSeparator + "    ";
      } else {
        retval += "Was expecting one of:" + lineSeparator + "    ";
      }
      retval += expected.toString();
      return retval;
    }
  }

}
