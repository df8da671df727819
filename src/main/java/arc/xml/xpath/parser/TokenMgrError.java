package arc.xml.xpath.parser;

/**
 * Lexical error of the path tokenizer: a character no token can start with.
 */
public class TokenMgrError extends Error {

  /** A character that no token starts with. */
  static final int LEXICAL_ERROR = 0;

  /**
   * One of the reason codes above.
   */
  int errorCode;

  /**
   * Escapes the characters that cannot be shown as they are.
   */
  protected static final String addEscapes(String str) {
    StringBuffer retval = new StringBuffer();
    for (int i = 0; i < str.length(); i++) {
      char ch = str.charAt(i);
      switch (ch) {
        case 0:
          // NUL characters are dropped, not escaped.
          continue;
        case '\b':
          retval.append("\\b");
          continue;
        case '\t':
          retval.append("\\t");
          continue;
        case '\n':
          retval.append("\\n");
          continue;
        case '\f':
          retval.append("\\f");
          continue;
        case '\r':
          retval.append("\\r");
          continue;
        case '\"':
          retval.append("\\\"");
          continue;
        case '\'':
          retval.append("\\\'");
          continue;
        case '\\':
          retval.append("\\\\");
          continue;
        default:
          // Anything outside printable ASCII becomes a backslash, a u and four hex digits.
          if (ch < 0x20 || ch > 0x7e) {
            // Padding with four zeros and keeping the last four digits gives a fixed width: 0x1f →
            // "00001f" → "001f".
            String s = "0000" + Integer.toString(ch, 16);
            retval.append("\\u" + s.substring(s.length() - 4, s.length()));
          } else {
            retval.append(ch);
          }
      }
    }
    return retval.toString();
  }

  /**
   * The message for a character that no token starts with, at errorLine and errorColumn.
   */
  protected static String LexicalError(boolean eofSeen, int lexState, int errorLine, int errorColumn,
      String errorAfter, char curChar) {
    // lexState is not part of the message. At end of input the text <EOF> replaces the quoted
    // character and its code.
    return "Lexical error at line " + errorLine + ", column " + errorColumn + ".  Encountered: "
        + (eofSeen ? "<EOF> " : ("\"" + addEscapes(String.valueOf(curChar)) + "\"") + " (" + (int) curChar + "), ")
        + "after : \"" + addEscapes(errorAfter) + "\"";
  }

  public TokenMgrError(String message, int reason) {
    super(message);
    // The reason is kept as errorCode, e.g. LEXICAL_ERROR.
    errorCode = reason;
  }

  public TokenMgrError(boolean eofSeen, int lexState, int errorLine, int errorColumn, String errorAfter,
      char curChar, int reason) {
    this(LexicalError(eofSeen, lexState, errorLine, errorColumn, errorAfter, curChar), reason);
  }
}
