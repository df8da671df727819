/*
 * Checked exception for parser failures with two kinds of message. When built from the current
 * token, the expected token-index sequences and the token image table, getMessage formats the
 * tokens found after the last good token and lists what was expected. The other constructors keep
 * an ordinary message.
 */
package arc.xml.xpath.parser;

import archive.XPathToken;

public class ParseException extends Exception {

    /**
     * Only records the parser state; the text is assembled later in getMessage.
     */
    public ParseException(XPathToken currentTokenVal, int[][] expectedTokenSequencesVal, String[] tokenImageVal) 
  {
    super("");
    specialConstructor = true;
    currentToken = currentTokenVal;
    expectedTokenSequences = expectedTokenSequencesVal;
    tokenImage = tokenImageVal;
  }
  
    public ParseException() 
  {
    specialConstructor = false;
  }

  public ParseException(String message) 
  {
    super(message);
    specialConstructor = false;
  }

  @Override
  public String getMessage()
  {
    if (!specialConstructor) {
      return super.getMessage();
    }
    StringBuffer expected = new StringBuffer();
    int maxSize = 0;
    // Each sequence is spelled out through tokenImage, with an ellipsis when its last index is not
    // 0. maxSize keeps the longest sequence length, which caps how many found tokens are echoed.
    for (int i = 0; i < expectedTokenSequences.length; i++) {
      if (maxSize < expectedTokenSequences[i].length) {
        maxSize = expectedTokenSequences[i].length;
      }
      for (int j = 0; j < expectedTokenSequences[i].length; j++) {
        expected.append(tokenImage[expectedTokenSequences[i][j]]).append(" ");
      }
      if (expectedTokenSequences[i][expectedTokenSequences[i].length - 1] != 0) {
        expected.append("...");
      }
      expected.append(this.lineSeparator).append("    ");
    }
    String retval = "Encountered \"";
    // Starts at the token after currentToken, the first one not accepted, and stops early at a
    // kind-0 token, which is printed as tokenImage[0].
    XPathToken tok = currentToken.next;
    for (int i = 0; i < maxSize; i++) {
      if (i != 0) {
        retval = retval + " ";
      }
      if (tok.kind == 0) {
        retval = retval + this.tokenImage[0];
        break;
      }
      retval = retval + escape(tok.image);
      tok = tok.next;
    }
    // The reported line and column are the token's begin and end offsets.
    retval = retval + "\" at line " + this.currentToken.next.beginOffset + ", column " + this.currentToken.next.endOffset;

    retval = retval + "." + this.lineSeparator;
    if (this.expectedTokenSequences.length == 1) {
      retval = retval + "Was expecting:" + this.lineSeparator + "    ";
    } else {
      retval = retval + "Was expecting one of:" + this.lineSeparator + "    ";
    }
    retval = retval + expected.toString();
    return retval;
  }

  private boolean specialConstructor;

  public XPathToken currentToken;

  public int[][] expectedTokenSequences;

  public String[] tokenImage;

/**
 * Platform line separator, falling back to a newline when the property is missing.
 */
private String lineSeparator = System.getProperty("line.separator", "\n");

/**
 * Escapes control characters, quotes and backslashes for display and drops NUL characters. Other
 * characters outside space to tilde become a four-digit hex escape: for char 0x7f the text 00007f
 * is trimmed to its last four digits, 007f.
 */
private static String escape(String str)
  {
    StringBuffer retval = new StringBuffer();
    for (int i = 0; i < str.length(); i++) {
      switch (str.charAt(i)) {
      case '\000':
        break;
      case '\t':
        retval.append("\\t");
        break;
      case '\n':
        retval.append("\\n");
        break;
      case '\r':
        retval.append("\\r");
        break;
      case '\f':
        retval.append("\\f");
        break;
      case '\b':
        retval.append("\\b");
        break;
      case '"':
        retval.append("\\\"");
        break;
      case '\'':
        retval.append("\\'");
        break;
      case '\\':
        retval.append("\\\\");
        break;
      default:
        char ch;
        if (((ch = str.charAt(i)) < ' ') || (ch > '~')) {
          String s = "0000" + Integer.toString(ch, 16);
          retval.append("\\u" + s.substring(s.length() - 4, s.length()));
        } else {
          retval.append(ch); }
        break;
      }
    }
    return retval.toString();
  }
}
