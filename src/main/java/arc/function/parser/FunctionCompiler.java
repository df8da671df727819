/*
 * Compiles an expression string into an Expression tree with a recursive-descent parser that peeks
 * and consumes tokens along a linked token chain and uses short lookahead scans to choose between
 * grammar branches. compile takes an instance from a static pool, which resets its stream, token
 * chain, counters, error indices and lookahead caches. It then runs parseSequence, passes the
 * result through Util.optimize, and returns the instance to the pool in a finally block. Parsing
 * descends from sequences through assignments, OR chains, comparisons and AND chains, additive
 * operators, unary and multiplicative forms, down to primaries and function calls. On a mismatch,
 * generateParseException gathers the token kinds that were expected at the failing position, and
 * compile turns the resulting ParseException into an ExSyntaxError.
 */
package arc.function.parser;

import archive.AddFunction;
import archive.AndFunction;
import archive.DivideFunction;
import archive.EqualsFunction;
import archive.Expression;
import archive.ExpressionSequence;
import archive.FunctionLookup;
import archive.FunctionRegistry;
import archive.GreaterThanFunction;
import archive.GreaterThanOrEqualFunction;
import archive.IdentityFunction;
import archive.LessThanFunction;
import archive.LessThanOrEqual;
import archive.MultiplyFunction;
import archive.NegateFunction;
import archive.NotEqualsFunction;
import archive.NotFunction;
import archive.NullFunction;
import archive.OrFunction;
import archive.SourceCharStream;
import archive.SubtractFunction;
import archive.TokenManager;
import archive.Token2;
import archive.TreeNode;
import archive.Util;
import archive.VariableFunction;
import archive.VariableReference;
import archive.FunctionTokenManager;
import arc.function.ExSyntaxError;
import arc.function.NamedFunction;
import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.io.BufferedReader;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

/**
 * Recursive-descent parser for the expression language. An instance holds per-parse state, so
 * only one compile call may use it at a time; compile takes it from a pool and gives it back
 * afterwards.
 */
public final class FunctionCompiler implements TokenManager {

  // Idle compiler instances kept for reuse.
  private static Stack compilerPool = new Stack();

  /**
   * Synchronized on the class together with releaseCompiler, so pops and pushes on the shared
   * stack never interleave; a new instance is built only when the pool is empty.
   */
  private static synchronized FunctionCompiler acquireCompiler(
      Reader in, FunctionLookup lookup) {
    FunctionCompiler compiler;
    if (compilerPool.isEmpty()) {
      compiler = new FunctionCompiler(in);
    } else {
      compiler =  (FunctionCompiler) compilerPool.pop();

      // A reused instance must be pointed at the new reader, and its token chain, counters, error
      // indices and lookahead caches must be reset; otherwise tokens and expected-kind data from
      // the previous input would leak into this parse.
      compiler.charStream.reInit(in, 1, 1, 4096);
      compiler.tokenManager.reInit(compiler.charStream);
      compiler.currentToken = new Token2();
      compiler.nextTokenKind = -1;
      compiler.tokenCount = 0;
      for (int i = 0; i < 15; i++) compiler.lastErrorIndex[i] = -1;
      for (int i = 0; i < compiler.lookaheadCaches.length; i++) {
        compiler.lookaheadCaches[i] = new TreeNode();
      }
    }
    // Set on both branches so a pooled instance never keeps a previous caller's lookup; a null
    // lookup makes parseFunctionCall use FunctionRegistry.create alone.
    compiler.functionRegistry = lookup;
    return compiler;
  }

  private static synchronized void releaseCompiler(FunctionCompiler compiler) {
    compilerPool.push(compiler);
  }

  public static Expression compile(String input, FunctionLookup lookup)
      throws ExSyntaxError, InvalidNumberOfArguments {
    StringReader sr = new StringReader(input);
    BufferedReader in = new BufferedReader(sr);

    FunctionCompiler compiler = acquireCompiler(in, lookup);
    try {
      // Util.optimize receives the whole ExpressionSequence built by parseSequence.
      return Util.optimize(compiler.parseSequence());
    } catch (ParseException ex) {
      // A ParseException built only from a message, such as one wrapping a failure while
      // constructing a function, carries no token, so the error position is reported as -1.
      if (ex.currentToken == null) {
        throw new ExSyntaxError(input, -1, ex.getMessage());
      } else {
        // consumeToken leaves currentToken at the last matched token, so the offending token is
        // currentToken.next; its kind's image is shown with its first and last characters removed,
        // followed by the text actually found.
        String expectedTokenSequences = 
            "Found " + tokenImages[ex.currentToken.next.kind]
                .substring(1,
                    tokenImages[ex.currentToken.next.kind].length() - 1) +
                ": " + ex.currentToken.next.image;
        throw new ExSyntaxError(
            input,
            ex.currentToken.next.beginColumn,
            describeExpectedTokens(ex), 
            expectedTokenSequences);
      }
    } finally {
      // Runs whether parsing succeeds or throws, so every acquired instance goes back to the pool;
      // its leftover state is cleared by acquireCompiler on the next reuse.
      releaseCompiler(compiler);
    }
  }

  /**
   * Joins the images of each expected kind sequence with trailing spaces; a sequence whose last
   * kind is not 0 gets "..." appended, so {25, 38} yields the image of 25, a space, the image of
   * 38, a space, then "...".
   */
  private static Vector describeExpectedTokens(ParseException ex) {
    Vector desc = new Vector(ex.expectedTokens.length);
    for (int i = 0; i < ex.expectedTokens.length; i++) {
      String expectedTokenSequence = "";
      for (int j = 0; j < ex.expectedTokens[i].length; j++) {
        expectedTokenSequence += ex.tokenImages[ex.expectedTokens[i][j]] + " ";
      }
      if (ex.expectedTokens[i][ex.expectedTokens[i].length - 1] != 0) {
        expectedTokenSequence += "...";
      }
      desc.add(expectedTokenSequence);
    }
    return desc;
  }

  /**
   * Parses assignments separated by kind 37 and then requires kind 0, so leftover tokens fail
   * there; X 37 Y 37 Z gives items [Y, Z] in the loop, and X is then inserted at index 0 to give
   * [X, Y, Z].
   */
  private Expression parseSequence() throws ParseException {
    ExpressionSequence seq = new ExpressionSequence();
    Expression expr, expr2;
    expr = parseAssignment();
    label_1:
    while (true) {
      // nextTokenKind caches the peeked kind, and -1 means nothing has been peeked yet; every
      // consumeToken resets it, so the next peek fetches afresh.
      switch ((nextTokenKind == -1) ? peekTokenKind() : nextTokenKind) {
      case 37:
        ;
        break;
      default:
        // Recording tokenCount here marks this choice point as reached at the current position; if
        // the parse fails at the same count, generateParseException adds this index's mask of
        // expected kinds.
        lastErrorIndex[0] = tokenCount;
        break label_1;
      }
      consumeToken(37);
      expr2 = parseAssignment();
      seq.items.add(expr2);
    }
    consumeToken(0);
    seq.items.add(0, expr);
    return seq;
  }

  private Expression parseAssignment() throws ParseException {
    Expression expr;
    // isAssignmentAhead(2) matches kind 38 followed by kind 25; only then are the identifier and a
    // parseLogicalTerm value combined into a VariableReference.
    if (isAssignmentAhead(2)) {
      Token2 t0 = consumeToken(38);
      consumeToken(25);
      Expression expr2 = parseLogicalTerm();
      return new VariableReference(t0.image, expr2);
    } else {
      switch ((nextTokenKind == -1) ? peekTokenKind() : nextTokenKind) {
      case 11:
      case 12:
      case 13:
      case 14:
      case 16:
      case 20:
      case 24:
      case 30:
      case 31:
      case 38:
        expr = parseLogicalTerm();
        return expr;
      default:
        lastErrorIndex[1] = tokenCount;
        // consumeToken(-1) does not match the next token, so it reaches generateParseException and
        // throws; with a kind of -1, no single kind is forced into the expected set, so only masks
        // of choice points reached at this position are reported.
        consumeToken(-1);
        throw new ParseException();
      }
    }
  }

  /**
   * Both kind 34 and kind 35 produce an OrFunction. Each right operand is a full parseLogicalTerm,
   * so the recursion consumes the rest of the chain, and expr2 stays null when no operator
   * followed, in which case the lone operand is returned unwrapped.
   */
  private Expression parseLogicalTerm() throws ParseException {
    Expression expr1, expr2 = null;
    expr1 = parseRelational();
    label_2:
    while (true) {
      if (isLogicalOpAhead(2)) {
        ;
      } else {
        break label_2;
      }
      switch ((nextTokenKind == -1) ? peekTokenKind() : nextTokenKind) {
      case 34:
        consumeToken(34);
        break;
      case 35:
        consumeToken(35);
        break;
      default:
        lastErrorIndex[2] = tokenCount;
        consumeToken(-1);
        throw new ParseException();
      }
      expr2 = parseLogicalTerm();
      chainedOperands.add(expr2);
    }
    if (expr2 == null) {
      return expr1;
    }
    chainedOperands.add(0, expr1);
    try {
      // The shared chainedOperands list is copied into the OrFunction and cleared in finally, so
      // it is empty for the next chain even when construction fails.
      return new OrFunction(new ArrayList(chainedOperands));
    } catch (Throwable ex) {
      // Any failure from the constructor, runtime errors included, becomes a message-only
      // ParseException, which compile reports at position -1.
      throw new ParseException(ex.getMessage());
    } finally {
      chainedOperands.clear();
    }
  }

  private Expression parseRelational() throws ParseException {
    Expression expr1, expr2;
    Expression operand = null;
    expr1 = parseConcat();
    // At most one comparison is taken: kinds 25, 23, 27, 26, 29 and 28 build Equals, NotEquals,
    // GreaterThan, GreaterThanOrEqual, LessThan and LessThanOrEqual, and the right side is a whole
    // parseLogicalTerm.
    if (isComparisonAhead(2)) {
      switch ((nextTokenKind == -1) ? peekTokenKind() : nextTokenKind) {
      case 25:
        consumeToken(25);
        expr2 = parseLogicalTerm();
        expr1 = new EqualsFunction(expr1, expr2);
        break;
      case 23:
        consumeToken(23);
        expr2 = parseLogicalTerm();
        expr1 = new NotEqualsFunction(expr1, expr2);
        break;
      case 27:
        consumeToken(27);
        expr2 = parseLogicalTerm();
        expr1 = new GreaterThanFunction(expr1, expr2);
        break;
      case 26:
        consumeToken(26);
        expr2 = parseLogicalTerm();
        expr1 = new GreaterThanOrEqualFunction(expr1, expr2);
        break;
      case 29:
        consumeToken(29);
        expr2 = parseLogicalTerm();
        expr1 = new LessThanFunction(expr1, expr2);
        break;
      case 28:
        consumeToken(28);
        expr2 = parseLogicalTerm();
        expr1 = new LessThanOrEqual(expr1, expr2);
        break;
      default:
        lastErrorIndex[4] = tokenCount;
        consumeToken(-1);
        throw new ParseException();
      }
    }
    // Kinds 32 and 33 both feed an AndFunction. Because each right operand is a parseLogicalTerm,
    // for A 32 B 33 C the inner call consumes B 33 C and returns And(B, C), so the outer list
    // becomes [A, And(B, C)].
    label_3:
    while (true) {
      if (isMultiplicativeAhead(2)) {
        ;
      } else {
        break label_3;
      }
      switch ((nextTokenKind == -1) ? peekTokenKind() : nextTokenKind) {
      case 32:
        consumeToken(32);
        break;
      case 33:
        consumeToken(33);
        break;
      default:
        lastErrorIndex[3] = tokenCount;
        consumeToken(-1);
        throw new ParseException();
      }
      operand = parseLogicalTerm();
      chainedOperands.add(operand);
    }
    if (operand == null) {
      return expr1;
    }
    chainedOperands.add(0, expr1);
    try {
      return new AndFunction(new ArrayList(chainedOperands));
    } catch (Throwable ex) {
      throw new ParseException(ex.getMessage());
    } finally {
      chainedOperands.clear();
    }
  }

  /**
   * Left-associative. Operands x, y, z joined by kind 20 build SubtractFunction(
   * SubtractFunction(x, y), z).
   */
  private Expression parseConcat() throws ParseException {
    Expression expr1, expr2;
    expr1 = parseUnary();
    // isConcatAhead(2) needs kind 19 or 20 followed by a token that can start a unary operand, so
    // a trailing operator ends the loop and fails later where the caller expects another kind.
    while (isConcatAhead(2)) {
      switch ((nextTokenKind == -1) ? peekTokenKind() : nextTokenKind) {
      case 20:
        consumeToken(20);
        expr2 = parseUnary();
        expr1 = new SubtractFunction(expr1, expr2);
        break;
      case 19:
        consumeToken(19);
        expr2 = parseUnary();
        expr1 = new AddFunction(expr1, expr2);
        break;
      default:
        lastErrorIndex[5] = tokenCount;
        consumeToken(-1);
        throw new ParseException();
      }
    }
    return expr1;
  }

  private Expression parseUnary() throws ParseException {
    Expression expr1, expr2;
    // Accepts the start kinds of a primary, kind 16 and kind 24, or a leading kind 20. Kind 16
    // parses a whole logical term up to kind 17. Kind 24 negates a whole logical term, so 24 A 34
    // B builds Not(Or(A, B)), while a leading 20 negates only a primary.
    switch ((nextTokenKind == -1) ? peekTokenKind() : nextTokenKind) {
    case 11:
    case 12:
    case 13:
    case 14:
    case 16:
    case 24:
    case 30:
    case 31:
    case 38:
      switch ((nextTokenKind == -1) ? peekTokenKind() : nextTokenKind) {
      case 11:
      case 12:
      case 13:
      case 14:
      case 30:
      case 31:
      case 38:
        expr1 = parsePrimary();
        break;
      case 16:
        consumeToken(16);
        expr1 = parseLogicalTerm();
        consumeToken(17);
        break;
      case 24:
        consumeToken(24);
        expr1 = parseLogicalTerm();
        expr1 = new NotFunction(expr1);
        break;
      default:
        lastErrorIndex[8] = tokenCount;
        consumeToken(-1);
        throw new ParseException();
      }
      break;
    case 20:
      consumeToken(20);
      expr1 = parsePrimary();
      expr1 = new NegateFunction(expr1);
      break;
    default:
      lastErrorIndex[7] = tokenCount;
      consumeToken(-1);
      throw new ParseException();
    }
    // Kind 22 multiplies and kind 21 divides. The right operand is parsed recursively, so chains
    // group to the right.
    if (isPostfixAhead(2)) {
      switch ((nextTokenKind == -1) ? peekTokenKind() : nextTokenKind) {
      case 22:
        consumeToken(22);
        expr2 = parseUnary();
        return new MultiplyFunction(expr1, expr2);
      case 21:
        consumeToken(21);
        expr2 = parseUnary();
        return new DivideFunction(expr1, expr2);
      default:
        lastErrorIndex[6] = tokenCount;
        consumeToken(-1);
        throw new ParseException();
      }
    }
    return expr1;
  }

  private Expression parsePrimary() throws ParseException {
    String stringLit;
    Number num; Token2 t0;
    Expression expr1;
    // isPrimaryAhead(2) matches kind 38 followed by kind 16, which is a call; a kind 38 token
    // without a following 16 becomes a VariableFunction.
    if (isPrimaryAhead(2)) {
      expr1 = parseFunctionCall(null);
      return expr1;
    } else {
      switch ((nextTokenKind == -1) ? peekTokenKind() : nextTokenKind) {
      case 11:
      case 12:
        stringLit = parseStringLiteral();
        return new IdentityFunction(stringLit);
      case 13:
      case 14:
        switch ((nextTokenKind == -1) ? peekTokenKind() : nextTokenKind) {
        case 13:
          t0 = consumeToken(13);
          // Long.parseLong throws NumberFormatException for an image outside the long range, and
          // no handler in this method catches it.
          num = new Long(Long.parseLong(t0.image));
          break;
        case 14:
          t0 = consumeToken(14);
          // Kind 14 becomes a BigDecimal, so the decimal digits of the image are kept exactly
          // rather than rounded to a double.
          num = new BigDecimal(t0.image);
          break;
        default:
          lastErrorIndex[13] = tokenCount;
          consumeToken(-1);
          throw new ParseException();
        }
        return new IdentityFunction(num);
      case 38:
        t0 = consumeToken(38);
        return new VariableFunction(t0.image);
      case 30:
        consumeToken(30);
        return new IdentityFunction(true);
      case 31:
        consumeToken(31);
        return new IdentityFunction(false);
      default:
        lastErrorIndex[9] = tokenCount;
        consumeToken(-1);
        throw new ParseException();
      }
    }
  }

  /**
   * Parses name 16 args 17 with an optional kind 36 followed by another call. That dereferenced
   * call is parsed with NullFunction.instance as target, which becomes its first argument;
   * fillPlaceholder then receives the call built here, and the dereferenced call is returned in
   * its place.
   */
  private Expression parseFunctionCall(Expression target) throws ParseException {
    List argList = null;
    Expression derefExpr = null;
    Token2 t0;
    t0 = consumeToken(38);
    consumeToken(16);
    switch ((nextTokenKind == -1) ? peekTokenKind() : nextTokenKind) {
    case 11:
    case 12:
    case 13:
    case 14:
    case 16:
    case 20:
    case 24:
    case 30:
    case 31:
    case 38:
      argList = parseArgumentList();
      break;
    default:
      // The argument list is optional; with empty parentheses argList stays null and is passed as
      // null to the lookup unless a target is prepended.
      lastErrorIndex[10] = tokenCount;
    }
    consumeToken(17);
    switch ((nextTokenKind == -1) ? peekTokenKind() : nextTokenKind) {
    case 36:
      consumeToken(36);
      derefExpr = parseFunctionCall(NullFunction.instance);
      break;
    default:
      lastErrorIndex[11] = tokenCount;
    }
    // Only function construction sits inside this try; any error from the lookup, the registry or
    // fillPlaceholder, including the non-NamedFunction case, becomes a message-only
    // ParseException.
    try {
      if (target != null) {
        if (argList == null) {
            argList = new ArrayList();
        }
        argList.add(0, target);
      }
      Expression fn = null;
      // A supplied lookup is asked first, and FunctionRegistry.create is used only when there is
      // no lookup or the lookup returns null.
      if (functionRegistry != null) {
          fn = functionRegistry.createFunction(t0.image, argList);
      }
      if (fn == null) {
          fn = FunctionRegistry.create(t0.image, argList);
      }
      if (derefExpr == null) {
        return fn;
      } else if (derefExpr instanceof NamedFunction) {
        NamedFunction namedFn = (NamedFunction) derefExpr;
        namedFn.fillPlaceholder(fn);
        return derefExpr;
      } else {
        throw new ParseException(
            "Function " + t0.image + " cannot be dereferenced");
      }
    } catch (Throwable ex) {
      throw new ParseException(ex.getMessage());
    }
  }

  /**
   * Each call parses one term, recurses after kind 18, then inserts its term at index 0, so A 18 B
   * 18 C builds [C], then [B, C], then [A, B, C]; recursion depth grows with the number of
   * arguments.
   */
  private List parseArgumentList() throws ParseException {
    List list = null;
    Expression expr0;
    expr0 = parseLogicalTerm();
    switch ((nextTokenKind == -1) ? peekTokenKind() : nextTokenKind) {
    case 18:
      consumeToken(18);
      list = parseArgumentList();
      break;
    default:
      lastErrorIndex[12] = tokenCount;
    }
    if (list==null) list = new ArrayList();
    list.add(0, expr0);
    return list;
  }

  private String parseStringLiteral() throws ParseException {
    Token2 t0;
    switch ((nextTokenKind == -1) ? peekTokenKind() : nextTokenKind) {
    case 11:
      t0 = consumeToken(11);
      try {
        // The first and last characters of the image are dropped before unescaping; kind 11
        // unescapes with a single quote and kind 12 with a double quote, and any unescape failure
        // becomes a ParseException.
        return Util.unescape(t0.image.substring(1, t0.image.length()-1), '\'');
      } catch (Throwable ex) {
        throw new ParseException(ex.getMessage());
      }
    case 12:
      t0 = consumeToken(12);
      try {
        return Util.unescape(t0.image.substring(1, t0.image.length()-1), '"');
      } catch (Throwable ex) {
        throw new ParseException(ex.getMessage());
      }
    default:
      lastErrorIndex[14] = tokenCount;
      consumeToken(-1);
      throw new ParseException();
    }
  }

  /**
   * Each is*Ahead method starts a scan at currentToken with a budget of xla tokens and treats a
   * false return or a LookaheadSuccess as a match. In finally, it records the scan in its own
   * lookahead cache slot, here slot 0, so that an error can replay it.
   */
  final private boolean isAssignmentAhead(int xla) {
    remainingLookahead=xla;
    scanToken = maxScanToken = currentToken;
    try {
      return !(matchesAssignmentStart());
    } catch(LookaheadSuccess xla0) {
      return true;
    } finally { addLookaheadCache(0, xla); }
  }

  /**
   * Matches kind 34 or 35 followed by a token that can start an operand; recorded in cache slot 1.
   */
  final private boolean isLogicalOpAhead(int xla) {
    remainingLookahead=xla;
    scanToken = maxScanToken = currentToken;
    try {
      return !(matchesLogicalOp());
    } catch(LookaheadSuccess xla0) {
      return true;
    } finally { addLookaheadCache(1, xla); }
  }

  /**
   * Matches kind 32 or 33 followed by an operand start; recorded in cache slot 2.
   */
  final private boolean isMultiplicativeAhead(int xla) {
    remainingLookahead=xla;
    scanToken = maxScanToken = currentToken;
    try {
      return !(matchesMultiplicativeOp());
    } catch(LookaheadSuccess xla0) {
      return true;
    } finally { addLookaheadCache(2, xla); }
  }

  /**
   * Matches one of the six comparison kinds followed by an operand start; recorded in cache slot
   * 3.
   */
  final private boolean isComparisonAhead(int xla) {
    remainingLookahead=xla;
    scanToken = maxScanToken = currentToken;
    try {
      return !(matchesComparisonOp());
    } catch(LookaheadSuccess xla0) {
      return true;
    } finally { addLookaheadCache(3, xla); }
  }

  /**
   * Matches kind 19 or 20 followed by a unary start; recorded in cache slot 4.
   */
  final private boolean isConcatAhead(int xla) {
    remainingLookahead=xla;
    scanToken = maxScanToken = currentToken;
    try {
      return !(matchesConcatOp());
    } catch(LookaheadSuccess xla0) {
      return true;
    } finally { addLookaheadCache(4, xla); }
  }

  /**
   * Matches kind 21 or 22 followed by a unary start; recorded in cache slot 5.
   */
  final private boolean isPostfixAhead(int xla) {
    remainingLookahead=xla;
    scanToken = maxScanToken = currentToken;
    try {
      return !(matchesPostfixOp());
    } catch(LookaheadSuccess xla0) {
      return true;
    } finally { addLookaheadCache(5, xla); }
  }

  /**
   * Matches kind 38 followed by kind 16; recorded in cache slot 6.
   */
  final private boolean isPrimaryAhead(int xla) {
    remainingLookahead=xla;
    scanToken = maxScanToken = currentToken;
    try {
      return !(matchesPrimaryStart());
    } catch(LookaheadSuccess xla0) {
      return true;
    } finally { addLookaheadCache(6, xla); }
  }

  // The matches* scanners return true when the lookahead does not match.
  final private boolean matchesMultiplicativeOp() {
    // xsp saves the scan position so the kind 33 alternative is tried from the same token after
    // kind 32 fails.
    Token2 xsp;
    xsp = scanToken;
    if (scanTokenKind(32)) {
      scanToken = xsp;
      if (scanTokenKind(33)) return true;
    }
    if (matchesFactorStart()) return true;
    return false;
  }

  final private boolean matchesAssignmentStart() {
    if (scanTokenKind(38)) return true;
    if (scanTokenKind(25)) return true;
    return false;
  }

  final private boolean matchesLogicalOp() {
    Token2 xsp;
    xsp = scanToken;
    if (scanTokenKind(34)) {
      scanToken = xsp;
      if (scanTokenKind(35)) return true;
    }
    if (matchesFactorStart()) return true;
    return false;
  }

  final private boolean matchesPostfixOp() {
    Token2 xsp;
    xsp = scanToken;
    // A true result means kind 21 did not match or was not followed by a unary start; the scan
    // then resets to xsp and tries kind 22 in the same way.
    if (scanTokenKind(21) || matchesPrefixForm()) {
      scanToken = xsp;
      if (scanTokenKind(22) || matchesPrefixForm()) return true;
    }
    return false;
  }

  /**
   * Falls through the alternatives 20, 16, 24, a 38-16 pair, then single 38, 11, 12, 13, 14, 30
   * and 31, resetting scanToken to xsp before each, and returns false as soon as one matches;
   * these are the kinds parseUnary accepts first.
   */
  final private boolean matchesPrefixForm() {
    Token2 xsp;
    xsp = scanToken;
    if (scanTokenKind(20)) {
      scanToken = xsp;
      if (scanTokenKind(16)) {
        scanToken = xsp;
        if (scanTokenKind(24)) {
          scanToken = xsp;
          if (matchesPrimaryStart()) {
            scanToken = xsp;
            if (scanTokenKind(38)) {
              scanToken = xsp;
              if (scanTokenKind(11)) {
                scanToken = xsp;
                if (scanTokenKind(12)) {
                  scanToken = xsp;
                  if (scanTokenKind(13)) {
                    scanToken = xsp;
                    if (scanTokenKind(14)) {
                      scanToken = xsp;
                      if (scanTokenKind(30)) {
                        scanToken = xsp;
                        if (scanTokenKind(31)) return true;
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
    return false;
  }

  final private boolean matchesFactorStart() {
    if (matchesUnaryStart()) return true;
    return false;
  }

  final private boolean matchesConcatOp() {
    Token2 xsp;
    xsp = scanToken;
    if (scanTokenKind(19) || matchesUnaryStart()) {
      scanToken = xsp;
      if (scanTokenKind(20) || matchesUnaryStart()) return true;
    }
    return false;
  }

  final private boolean matchesUnaryStart() {
    if (matchesPrefixForm()) return true;
    return false;
  }

  /**
   * Both tokens must match in order, so a kind 38 without a following kind 16 counts as no match.
   */
  final private boolean matchesPrimaryStart() {
    if (scanTokenKind(38)) return true;
    if (scanTokenKind(16)) return true;
    return false;
  }

  final private boolean matchesComparisonOp() {
    Token2 xsp;
    xsp = scanToken;
    // The six comparison kinds are tried in turn from xsp, each needing an operand start after it;
    // true results only when none fits.
    if (scanTokenKind(25) || matchesFactorStart()) {
      scanToken = xsp;
      if (scanTokenKind(23) || matchesFactorStart()) {
        scanToken = xsp;
        if (scanTokenKind(27) || matchesFactorStart()) {
          scanToken = xsp;
          if (scanTokenKind(26) || matchesFactorStart()) {
            scanToken = xsp;
            if (scanTokenKind(29) || matchesFactorStart()) {
              scanToken = xsp;
              if (scanTokenKind(28) || matchesFactorStart()) return true;
            }
          }
        }
      }
    }
    return false;
  }

  /**
   * Set by acquireCompiler for each compile and may be null.
   */
  private FunctionLookup functionRegistry = null;
  /**
   * Scratch list shared by the OR and AND chains; it is copied into the built function and cleared
   * afterwards.
   */
  private List chainedOperands = new ArrayList();

  private FunctionCompiler(Reader stream) {
    charStream = new SourceCharStream(stream, 1, 1);
    tokenManager = new FunctionTokenManager(charStream);
    // currentToken starts as an empty Token2 whose next chain receives every token fetched,
    // whether by consuming, peeking or lookahead.
    currentToken = new Token2();
    nextTokenKind = -1;
    tokenCount = 0;
    for (int i = 0; i < 15; i++) lastErrorIndex[i] = -1;
    for (int i = 0; i < lookaheadCaches.length; i++) {
      lookaheadCaches[i] = new TreeNode();
    }
  }

  private FunctionTokenManager tokenManager;
  private SourceCharStream charStream;

  private Token2 currentToken;
  private Token2 peekedToken;
  private int nextTokenKind;

  final private Token2 consumeToken(int kind) throws ParseException {
    Token2 oldToken;
    // Tokens already fetched by peeking or lookahead are linked after currentToken and reused
    // here, so the token manager is asked only for tokens never seen.
    if ((oldToken = currentToken).next != null) {
      currentToken = currentToken.next;
    } else {
      currentToken = currentToken.next = tokenManager.nextToken();
    }
    nextTokenKind = -1;
    if (currentToken.kind == kind) {
      tokenCount++;
      // Every 100 matched tokens, cache entries positioned before the current count have their
      // token reference dropped so those tokens can be collected.
      if (++cacheCounter > 100) {
        cacheCounter = 0;
        // Release tokens held by stale lookahead cache entries.
        for (int cnt = 0; cnt < lookaheadCaches.length; cnt++) {
          for (TreeNode cur = lookaheadCaches[cnt]; cur != null; cur = cur.next) {
            if (cur.index < tokenCount) {
              cur.attribute = null;
            }
          }
        }
      }
      return currentToken;
    }
    // Restoring the previous token keeps currentToken at the last good token, and forcedKind
    // places the wanted kind into the expected set.
    currentToken = oldToken;
    forcedKind = kind;
    generateParseException();
    return null;
  }

  /**
   * Count of matched tokens; it serves as the position stored in lastErrorIndex and in cache
   * entries.
   */
  private int tokenCount;
  private Token2 scanToken;
  private Token2 maxScanToken;
  private int remainingLookahead;

  final private LookaheadSuccess lookaheadSuccess = new LookaheadSuccess();

  // Advances the lookahead scan by one token; returns true if it is not of the given kind.
  final private boolean scanTokenKind(int kind) {
    // maxScanToken is the furthest token this scan has reached; only steps onto a new furthest
    // token spend budget. With xla 2, the second such step brings remainingLookahead to 0, and a
    // match there throws lookaheadSuccess to end the scan as a success.
    if (scanToken == maxScanToken) {
      remainingLookahead--;
      if (scanToken.next == null) {
        maxScanToken = scanToken = 
            scanToken.next = tokenManager.nextToken();
      } else {
        maxScanToken = scanToken = scanToken.next;
      }
    } else {
      scanToken = scanToken.next;
    }
    // While errors are being replayed, each scanned kind is recorded with its distance from
    // currentToken, found by walking the chain.
    if (recordingLookahead) {
      int i = 0; Token2 tok = currentToken;
      while (tok != null && tok != scanToken) {
        i++; tok = tok.next;
      }
      if (tok != null) this.recordExpectedToken(kind, i);
    }
    if (scanToken.kind != kind) return true;
    if (remainingLookahead == 0 && scanToken == maxScanToken) {
      throw lookaheadSuccess;
    }
    return false;
  }

  final private int peekTokenKind() {
    // Fetches and links the next token when it is not yet in the chain, and caches its kind in
    // nextTokenKind.
    if ((peekedToken = currentToken.next) == null)
      return nextTokenKind = (currentToken.next = 
          tokenManager.nextToken()).kind;
    else
      return (nextTokenKind = currentToken.next.kind);
  }

  private Vector expectedSequences = new Vector();
  private int[] currentSequence;
  private int forcedKind = -1;

  /**
   * Path of kinds built during replay; positions of 100 or more are ignored.
   */
  private int[] currentPath = new int[100];
  private int currentPathLength;

  /**
   * A kind at position currentPathLength + 1 extends the path. Otherwise, a non-empty path is
   * saved as a sequence unless an equal one is already stored, and the path is cut to the position
   * with the kind placed last. For example, the path [34, 11] followed by kind 35 at position 1 is
   * saved, and the path restarts as [35].
   */
  private void recordExpectedToken(int kind, int position) {
    if (position >= 100) return;
    if (position == currentPathLength + 1) {
      currentPath[currentPathLength++] = kind;
      return;
    }
    if (currentPathLength != 0) {
      currentSequence = new int[currentPathLength];
      for (int i = 0; i < currentPathLength; i++) {
        currentSequence[i] = currentPath[i];
      }

      boolean found = false;
      int[] oldSequence;

      for (Enumeration e = expectedSequences.elements();
           e.hasMoreElements(); ) {
        oldSequence = (int[]) e.nextElement();
        if (oldSequence.length == currentSequence.length) {
          found = true;
          for (int i = 0; i < currentSequence.length; i++) {
            if (oldSequence[i] != currentSequence[i]) {
              found = false;
              break;
            }
          }
          if (found) break;
        }
      }
      if (!found) {
          expectedSequences.addElement(currentSequence);
      }
      if (position != 0) {
              currentPath[(currentPathLength = position) - 1] = kind;
      }
    }
  }

  /**
   * Replays the lookahead scans whose cached index lies beyond tokenCount, meaning they scanned
   * past the failing position, so their multi-token expectations are recorded; a LookaheadSuccess
   * skips the rest of that slot's entries.
   */
  final private void collectExpectedSequences() {
    recordingLookahead = true;
    for (int cnt = 0; cnt < 7; cnt++) {
    try {
      TreeNode cur = lookaheadCaches[cnt];
      do {
        if (cur.index > tokenCount) {
          remainingLookahead = cur.count;
          scanToken = maxScanToken = cur.attribute;
          switch (cnt) {
          case 0: matchesAssignmentStart(); break;
          case 1: matchesLogicalOp(); break;
          case 2: matchesMultiplicativeOp(); break;
          case 3: matchesComparisonOp(); break;
          case 4: matchesConcatOp(); break;
          case 5: matchesPostfixOp(); break;
          case 6: matchesPrimaryStart(); break;
          }
        }
      } while ((cur = cur.next) != null);
    } catch (LookaheadSuccess ls) { }
    }
    recordingLookahead = false;
  }


  private void generateParseException() throws ParseException {
    expectedSequences.removeAllElements();
    // One flag per token kind from 0 to 39; bit j of tokenMaskLow[i] marks kind j, and bit j of
    // tokenMaskHigh[i] marks kind j + 32.
    boolean[] expectedTokenSet = new boolean[40];
    for (int i = 0; i < 40; i++) {
      expectedTokenSet[i] = false;
    }
    if (forcedKind >= 0) {
      expectedTokenSet[forcedKind] = true;
      forcedKind = -1;
    }
    // Only choice points whose recorded count equals tokenCount were reached at the failing token,
    // so only their masks contribute.
    for (int i = 0; i < 15; i++) {
      if (lastErrorIndex[i] != tokenCount) continue;
      for (int j = 0; j < 32; j++) {
        if ((tokenMaskLow[i] & 1 << j) != 0) {
          expectedTokenSet[j] = true;
        }
        if ((tokenMaskHigh[i] & 1 << j) != 0) {
          expectedTokenSet[j+32] = true;
        }
      }
    }
    for (int i = 0; i < 40; i++) {
      if (expectedTokenSet[i]) {
        currentSequence = new int[1];
        currentSequence[0] = i;
        expectedSequences.addElement(currentSequence);
      }
    }
    currentPathLength = 0;
    collectExpectedSequences();
    // Position 0 flushes the last path built during replay into expectedSequences.
    recordExpectedToken(0, 0);
    int[][] exptok = new int[expectedSequences.size()][];
    for (int i = 0; i < expectedSequences.size(); i++) {
      exptok[i] = (int[]) expectedSequences.elementAt(i);
    }
    throw new ParseException(currentToken, exptok, tokenImages);
  }

  /**
   * One entry per choice point, each holding the token count at which that point last fell to its
   * default branch; -1 means not reached.
   */
  final private int[] lastErrorIndex = new int[15];
  private static int[] tokenMaskLow =
          {0,-1055819776,0,0,1048576000,1572864,6291456,-1055819776,-1056868352,-1073711104,-1055819776,0,262144,24576,6144,};
  private static int[] tokenMaskHigh =
          {32,64,12,3,0,0,0,64,64,64,64,16,0,0,0,};


  /**
   * Thrown to unwind nested matches* calls once the lookahead budget is met; one preallocated
   * instance is reused.
   */
  static final class LookaheadSuccess extends Error { }

  final private TreeNode[] lookaheadCaches = new TreeNode[7];
  private boolean recordingLookahead = false;
  private int cacheCounter = 0;

  /**
   * Skips entries still ahead of the current position, appending a node when the list runs out,
   * and overwrites the first stale one. At tokenCount 5 with excess 2, a scan that stopped after
   * one new token leaves remainingLookahead at 1, so index = 5 + 2 - 1 = 6.
   */
  final private void addLookaheadCache(int index, int excess) 
  {
    TreeNode cur = lookaheadCaches[index];
    while (cur.index > tokenCount &&
           (cur.next != null || ((cur.next = new TreeNode()) != null))) {
      cur = cur.next;
    }
    cur.index = tokenCount + excess - remainingLookahead;
    cur.attribute = currentToken;
    cur.count = excess;
  }

}
