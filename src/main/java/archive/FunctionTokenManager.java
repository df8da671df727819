package archive;

import java.io.IOException;

/**
 * Lexer of the expression language (kinds and images in TokenManager). Spaces, tabs and line
 * breaks are skipped. Names are letters, digits and "_" in parts joined by "." or "-", each part
 * starting with a letter or "_", so "string.format" and "ends-with" are single names while
 * "a-1" is a minus. A character no token starts with becomes one UNEXPECTED_CHAR token, which
 * the parser reports as a syntax error.
 */
public final class FunctionTokenManager implements TokenManager {

  private SourceCharStream input;

  /**
   * Characters read after the current token's first one.
   */
  private int length;

  public FunctionTokenManager(SourceCharStream input) {
    this.input = input;
  }

  public final void reInit(SourceCharStream input) {
    this.input = input;
  }

  /**
   * The next token; kind 0 at the end of the input.
   */
  public final Token2 nextToken() {
    char c;
    try {
      do {
        // Each blank starts a token of its own that is then dropped, so the image begins at the
        // first non-blank character.
        c = input.beginToken();
      } while (c == ' ' || c == '\t' || c == '\n' || c == '\r');
    } catch (IOException e) {
      // An IOException here counts as end of input and gives kind 0 with an empty image.
      return token(0, "");
    }
    // Reset for every token. quoted() uses the count to back up to just after an opening quote.
    length = 0;
    int kind;
    switch (c) {
      case '(': kind = 16; break;
      case ')': kind = 17; break;
      case ',': kind = 18; break;
      case '+': kind = 19; break;
      // "->" is read as one token of kind 36. A lone '-' is kind 20.
      case '-': kind = follows('>') ? 36 : 20; break;
      case '/': kind = 21; break;
      case '*': kind = 22; break;
      // "!=" is kind 23 and a lone '!' is kind 24. '>', '<', '&' and '|' follow the same
      // two-character pattern.
      case '!': kind = follows('=') ? 23 : 24; break;
      // A single '=' is a token of its own, so "==" lexes as two kind 25 tokens.
      case '=': kind = 25; break;
      case '>': kind = follows('=') ? 26 : 27; break;
      case '<': kind = follows('=') ? 28 : 29; break;
      case '&': kind = follows('&') ? 32 : 33; break;
      case '|': kind = follows('|') ? 34 : 35; break;
      case ';': kind = 37; break;
      case '\'':
      case '"':
        // When the quote is unclosed, quoted() has backed up past everything after it. The token
        // is the quote alone, kind 39, and lexing resumes right after it.
        kind = quoted(c) ? (c == '\'' ? 11 : 12) : 39;
        break;
      default:
        if (isDigit(c)) {
          kind = number();
        } else if (isLetter(c)) {
          name();
          kind = 38;
        } else {
          kind = 39;
        }
    }
    String image = input.getImage();
    // Only a whole name becomes kind 30 or 31. "true.x" stays a name because name() keeps reading
    // past the '.'.
    if (kind == 38 && image.equals("true"))
      kind = 30;
    else if (kind == 38 && image.equals("false"))
      kind = 31;
    return token(kind, image);
  }

  private Token2 token(int kind, String image) {
    Token2 t = new Token2();
    t.kind = kind;
    t.image = image;
    t.beginLine = input.getBeginLine();
    t.beginColumn = input.getBeginColumn();
    t.endLine = input.getEndLine();
    t.endColumn = input.getEndColumn();
    return t;
  }

  /**
   * The next character, or -1 at the end of the input.
   */
  private int read() {
    try {
      char c = input.readChar();
      // Only characters actually read are counted. At the end of input nothing is counted, and
      // unread(-1) does not uncount either.
      length++;
      return c;
    } catch (IOException e) {
      return -1;
    }
  }

  /**
   * Takes the next character when it is c.
   */
  private boolean follows(char c) {
    int next = read();
    if (next == c)
      return true;
    // Returns the character so the caller sees it again. At the end of input there is nothing to
    // return.
    unread(next);
    return false;
  }

  private void unread(int c) {
    // -1 consumed nothing, so backing up for it would step before the token's last real character.
    if (c != -1) {
      input.backup(1);
      length--;
    }
  }

  /**
   * A string closed by the quote q; inside, a backslash takes the next character as it is and a
   * doubled quote stands for the quote. Unclosed, only the quote is kept as the token.
   */
  private boolean quoted(char q) {
    while (true) {
      int c = read();
      // After a backslash c may be -1, which the check below treats as unclosed. A doubled quote
      // is taken by follows() and the loop goes on, so 'it''s' is one token whose image keeps both
      // quotes.
      if (c == '\\')
        c = read();
      else if (c == q && !follows(q))
        return true;
      if (c == -1) {
        // Backs up every character after the opening quote, so none of the string is lost.
        input.backup(length);
        length = 0;
        return false;
      }
    }
  }

  /**
   * Digits, with an optional "." and more digits making a decimal.
   */
  private int number() {
    // The digit loop reads one character past the last digit, which the later unread returns.
    int c;
    while (isDigit(c = read()));
    if (c == '.') {
      int d = read();
      if (isDigit(d)) {
        while (isDigit(c = read()));
        unread(c);
        return 14;
      }
      // A '.' without a digit after it is not part of the number. "3.a" gives integer 3, then '.'
      // is lexed next.
      unread(d);
    }
    unread(c);
    return 13;
  }

  private void name() {
    while (true) {
      int c;
      while (isLetter(c = read()) || isDigit(c));
      if (c != '.' && c != '-') {
        unread(c);
        return;
      }
      int d = read();
      // After '.' or '-' a letter must follow. For "a-1" both characters are backed up, leaving
      // name "a", then a minus and a number.
      if (!isLetter(d)) {
        unread(d);
        unread(c);
        return;
      }
    }
  }

  private static boolean isDigit(int c) {
    return c >= '0' && c <= '9';
  }

  private static boolean isLetter(int c) {
    // ASCII letters and '_' only. Any other letter, such as an accented one, becomes a kind 39
    // token.
    return c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c == '_';
  }
}
