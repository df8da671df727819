/*
 * Compiles an XPath-like string into an XPath of steps by recursive descent over tokens from
 * XPathTokenizer, with compile as the public entry point. parsePath reads steps separated by token
 * 15, parseStep reads a name and an optional bracket predicate, and parseExpression builds matcher
 * trees for comparisons, negation and chains joined by tokens 28 and 27. Where one token cannot
 * choose a branch, the lookahead methods run the match scanners over a separate cursor, ending
 * early with LookaheadSuccess. When consume meets an unexpected token it gathers the kinds and
 * sequences recorded as expected at that position, by replaying saved lookaheads among other
 * things, and compile turns the result into an ExSyntaxError. Instances carry mutable parse state,
 * so compile borrows one from a static pool and returns it afterwards.
 */
package arc.xml.xpath.parser;

import archive.Util;
import archive.AllMatcher;
import archive.NameSelector;
import archive.AttributeMatcher;
import archive.ElementMatcher;
import archive.ChildValueMatcher;
import archive.ElementPredicate;
import archive.CharEqualsMatcher;
import archive.TextHolder;
import archive.NotMatcher;
import archive.AnyOfMatcher;
import archive.PositionTrackingReader;
import archive.XPathToken;
import archive.TokenSlot;
import archive.XPathTokenImages;
import archive.XPathTokenizer;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.io.BufferedReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

/**
 * Implementing XPathTokenImages brings in the tokenImage table that compile uses to render token
 * kinds in messages.
 */
public final class XPathCompiler implements XPathTokenImages {
    /**
     * Scratch list for the operands of one AND or OR chain in parseExpression; each successfully
     * built chain clears it again.
     */
    private List pendingSteps;
    // Compilers returned by release() and handed out again by acquire().
    private static Stack pool = new Stack();
    private XPathTokenizer tokenManager;
    private PositionTrackingReader charStream;
    /**
     * Last consumed token; tokens form a singly linked list through next, and tokens fetched by
     * peeks or lookahead scans are linked in so consume reuses them instead of reading again.
     */
    private XPathToken token;
    private XPathToken peekedToken;
    /**
     * Kind of token.next as cached by peekKind, or -1 when it must still be fetched; consume
     * resets it.
     */
    private int nextKind;
    /**
     * Scan position of a lookahead; it walks ahead of token without consuming anything.
     */
    private XPathToken scanCursor;
    /**
     * Furthest token a lookahead scan has reached; each step beyond it costs one unit of the
     * lookahead budget.
     */
    private XPathToken scanLimit;
    /**
     * Remaining token budget of the current scan; reaching zero on a matched frontier token ends
     * the scan with LookaheadSuccess.
     */
    private int lookahead;
    /**
     * Count of tokens consumed successfully since creation or reset; expectedGens and lookahead
     * slots are stamped with it to tell which records belong to the current position.
     */
    private int generation;
    /**
     * Per choice point 0 to 12, the generation at which it last fell to its default branch, or -1;
     * consume lists the kinds of every point stamped with the current generation.
     */
    private final int[] expectedGens;

    /**
     * Either builds a fresh compiler or pops a pooled one and resets its reader, token chain, peek
     * cache, generation, expectedGens and lookahead slots. Popping under the class lock means
     * concurrent compile calls never receive the same instance.
     */
    private static synchronized XPathCompiler acquire(Reader reader) {
        if (pool.isEmpty()) {
            return new XPathCompiler(reader);
        }
        XPathCompiler compiler = (XPathCompiler) pool.pop();
        XPathCompiler pooled = compiler;
        Reader input = reader;
        XPathCompiler reused = compiler;
        // A new empty token starts a new chain because the old chain still links tokens read from
        // the previous input.
        compiler.charStream.reInit(input, 1, 1);
        reused.tokenManager.setCharStream(reused.charStream);
        reused.token = new XPathToken();
        reused.nextKind = -1;
        reused.generation = 0;
        // 13 is the number of choice points, matching expectedGens and both expected masks.
        for (int i = 0; i < 13; i++) {
            reused.expectedGens[i] = -1;
        }
        for (int i = 0; i < reused.lookaheadCalls.length; i++) {
            reused.lookaheadCalls[i] = new TokenSlot();
        }
        return pooled;
    }

    /**
     * Once pushed, the instance may be popped by the next acquire on any thread, so the caller
     * must not use it afterwards.
     */
    private static synchronized void release(XPathCompiler compiler) {
        pool.push(compiler);
    }

    /**
     * Requires token kind 0 right after the path, the kind describeExpected also treats as ending
     * a sequence, so a valid path followed by any other token fails at the final consume. Every
     * ParseException becomes an ExSyntaxError, and release runs in finally, including when a
     * non-ParseException escapes.
     */
    public static XPath compile(String xpath) throws ExSyntaxError {
        StringReader reader = new StringReader(xpath);
        XPathCompiler compiler = acquire(new BufferedReader(reader));
        try {
            XPathCompiler active = compiler;
            XPath path = compiler.parsePath();
            active.consume(0);
            return path;
        } catch (ParseException e) {
            ParseException failure = e;
            // An exception without a current token carries no position, so offset -1 is reported
            // with only its message.
            if (e.currentToken == null) {
                throw new ExSyntaxError(xpath, -1, failure.getMessage());
            }
            StringBuilder buff = new StringBuilder("Found ");
            // currentToken is the last token accepted by consume, so its next is the offending
            // token; the message joins that kind's image, minus its first and last characters,
            // with the offending text.
            int kind = failure.currentToken.next.kind;
            String kindImage;
            buff.append((kindImage = tokenImage[kind]).substring(1, kindImage.length() - 1));
            String found = buff.toString();
            String message = found + ": " + failure.currentToken.next.image;
            // The reported offset is the end offset of the offending token.
            throw new ExSyntaxError(xpath, failure.currentToken.next.endOffset,
                describeExpected(failure), message);
        } finally {
            release(compiler);
        }
    }

    /**
     * Renders each expected sequence as its token images, each followed by a space; a sequence
     * whose last kind is not 0 gets a trailing ... because more input would follow it. For example
     * kinds 16 then 12 give the image of 16, a space, the image of 12, a space and ....
     */
    private static Vector describeExpected(ParseException pex) {
        Vector vector = new Vector(pex.expectedTokenSequences.length);
        for (int i = 0; i < pex.expectedTokenSequences.length; i++) {
            String s = "";
            for (int j = 0; j < pex.expectedTokenSequences[i].length; j++) {
                s = s + pex.tokenImage[pex.expectedTokenSequences[i][j]] + " ";
            }
            if (pex.expectedTokenSequences[i][pex.expectedTokenSequences[i].length - 1]
                != 0) {
                s = s + "...";
            }
            vector.add(s);
        }
        return vector;
    }

    private XPath parsePath() throws ParseException {
        XPath path = new XPath();
        String s = null;
        TextHolder first = parseStep();
        path.addStep(first);
        if (first instanceof NameSelector) {
            TextHolder firstStep = first;
            s = first.text;
        }
        while (true) {
            switch (nextKind == -1 ? peekKind() : nextKind) {
            case 15:
                {
                    consume(15);
                    // The following step is parsed before the attribute rule is checked, so a
                    // syntax error inside it is reported first.
                    TextHolder step = parseStep();
                    if (s != null) {
                        throw new ParseException(
                            new StringBuilder("Attribute node can only be the last node in the path. Found path components after /@")
                                    .append(s).append("/...").toString());
                    }
                    path.addStep(step);
                    if (step instanceof NameSelector) {
                        TextHolder lastStep = step;
                        s = step.text;
                    }
                    break;
                }
            default:
                // Stamping choice point 0 lets a failure at this same position list what this loop
                // would have accepted.
                expectedGens[0] = generation;
                return path;
            }
        }
    }

    /**
     * Reads a name token and, when token 16 follows, a bracket predicate closed by 17. A two-token
     * lookahead picks a numeric index when 16 is followed by 12 or 13 and a full expression
     * otherwise. Names starting with @ become a NameSelector without the @ and must not have a
     * predicate; other names become an ElementMatcher whose predicate may be null.
     */
    private TextHolder parseStep() throws ParseException {
        ElementPredicate matcher = null;
        XPathToken nameToken = parseNameToken();
        switch (nextKind == -1 ? peekKind() : nextKind) {
        case 16:
            {
                XPathCompiler compiler = this;
                ElementPredicate predicate;
                if (lookaheadNumericPredicate(2)) {
                    compiler.consume(16);
                    XPathCompiler parser = compiler;
                    Number number;
                    switch (compiler.nextKind == -1 ? parser.peekKind()
                                                    : parser.nextKind) {
                    case 12:
                        {
                            XPathToken numToken;
                            // Kind 12 is parsed as a long and kind 13 as a double; a value outside
                            // the long range makes parseLong throw NumberFormatException, which is
                            // not converted into ExSyntaxError.
                            long parseLong = Long.parseLong((numToken =
                                                                  parser.consume(12)).image);
                            number = new Long(parseLong);
                        }
                        break;
                    case 13:
                        {
                            XPathToken numToken;
                            double parseDouble = Double.parseDouble((numToken =
                                                                           parser.consume(13)).image);
                            number = new Double(parseDouble);
                        }
                        break;
                    default:
                        {
                            parser.expectedGens[9] = parser.generation;
                            // consume(-1) runs the mismatch path of consume, which records the
                            // expected kinds and throws a ParseException with position; the bare
                            // throw after it is reached only if a token of kind -1 is consumed.
                            parser.consume(-1);
                            throw new ParseException();
                        }
                    }
                    Number index = number;
                    compiler.consume(17);
                    // intValue truncates a double and narrows a long to its low 32 bits, so [2.7]
                    // passes 2 to CharEqualsMatcher.
                    predicate = new CharEqualsMatcher(index.intValue());
                } else {
                    // Without a numeric index the bracket holds a general expression parsed by
                    // parseExpression.
                    switch (compiler.nextKind == -1 ? compiler.peekKind()
                                                    : compiler.nextKind) {
                    case 16:
                        {
                            compiler.consume(16);
                            ElementPredicate inner = compiler.parseExpression();
                            compiler.consume(17);
                            predicate = inner;
                        }
                        break;
                    default:
                        {
                            compiler.expectedGens[2] = compiler.generation;
                            compiler.consume(-1);
                            throw new ParseException();
                        }
                    }
                }
                matcher = predicate;
            }
            break;
        default:
            // With no predicate, choice point 1 is stamped for error reporting at this position.
            expectedGens[1] = generation;
        }
        // The check follows predicate parsing, so @a with a bracket fails only after the whole
        // bracket has been read.
        if (nameToken.image.startsWith("@")) {
            if (matcher != null) {
                throw new ParseException(
                    new StringBuilder("Selection expression not valid for attribute ")
                            .append(nameToken.image).toString());
            }
            return new NameSelector(nameToken.image.substring(1));
        }
        return new ElementMatcher(nameToken.image, matcher);
    }

    /**
     * Parses one primary, either token 29 then 30, an expression and 31 giving a NotMatcher, or a
     * name giving a comparison or a bare test, and then absorbs a chain joined by 28 followed by a
     * chain joined by 27. Each right operand is a full recursive parseExpression.
     */
    private ElementPredicate parseExpression() throws ParseException {
        ElementPredicate orOperand = null;
        XPathCompiler compiler = this;
        ElementPredicate andOperand = null;
        XPathCompiler parser = compiler;
        ElementPredicate head;
        switch (compiler.nextKind == -1 ? parser.peekKind() : parser.nextKind) {
        case 29:
            {
                parser.consume(29);
                parser.consume(30);
                ElementPredicate inner = parser.parseExpression();
                parser.consume(31);
                head = new NotMatcher(inner);
            }
            break;
        case 32:
        case 33:
        case 34:
            {
                XPathCompiler branch = parser;
                // A three-token lookahead tries the numeric form (name, depth token, optional
                // sign, number) before the string form (name, depth token, literal 11); if neither
                // matches, only the name is read.
                if (parser.lookaheadNumericComparison(3)) {
                    XPathToken nameToken = branch.parseNameToken();
                    XPathCompiler depthParser = branch;
                    int depth;
                    // parseDepth maps token 20 to axis 1 and token 21 to axis 2.
                    int axis = depth = branch.parseDepth();
                    XPathCompiler valueParser = branch;
                    int negative = 0;
                    switch (valueParser.nextKind == -1 ? valueParser.peekKind()
                                                       : valueParser.nextKind) {
                    // Token 18 keeps the value positive and token 19 negates it; with no sign
                    // token choice point 5 is stamped and the number follows directly.
                    case 18:
                    case 19:
                        {
                            XPathCompiler signParser = valueParser;
                            int flag;
                            switch (valueParser.nextKind == -1 ? signParser.peekKind()
                                                               : signParser.nextKind) {
                            case 18:
                                {
                                    signParser.consume(18);
                                    flag = 0;
                                }
                                break;
                            case 19:
                                {
                                    signParser.consume(19);
                                    flag = 1;
                                }
                                break;
                            default:
                                {
                                    signParser.expectedGens[12] = signParser.generation;
                                    signParser.consume(-1);
                                    throw new ParseException();
                                }
                            }
                            negative = flag;
                        }
                        break;
                    default:
                        valueParser.expectedGens[5] = valueParser.generation;
                        break;
                    }
                    Number number;
                    switch (valueParser.nextKind == -1 ? valueParser.peekKind()
                                                       : valueParser.nextKind) {
                    case 12:
                        {
                            XPathToken numToken;
                            long parseLong = Long.parseLong((numToken =
                                                                  valueParser.consume(12)).image);
                            // The sign is applied after parsing, so 19 followed by 5 yields Long
                            // -5.
                            number = negative != 0 ? new Long(-parseLong)
                                                   : new Long(parseLong);
                        }
                        break;
                    case 13:
                        {
                            XPathToken numToken;
                            double parseDouble = Double.parseDouble((numToken =
                                                                           valueParser.consume(13)).image);
                            number = negative != 0 ? new Double(-parseDouble)
                                                   : new Double(parseDouble);
                        }
                        break;
                    default:
                        {
                            valueParser.expectedGens[6] = valueParser.generation;
                            valueParser.consume(-1);
                            throw new ParseException();
                        }
                    }
                    Number value = number;
                    // A leading @ gives an AttributeMatcher on the name without @; otherwise a
                    // ChildValueMatcher receives the full name.
                    head = nameToken.image.startsWith("@")
                            ? new AttributeMatcher(nameToken.image.substring(1), axis,
                                value) : new ChildValueMatcher(nameToken.image, axis,
                                value);
                } else if (branch.lookaheadStringComparison(3)) {
                    XPathToken nameToken = branch.parseNameToken();
                    XPathCompiler depthParser = branch;
                    int depth;
                    int axis = depth = branch.parseDepth();
                    String s = branch.parseLiteral();
                    head = nameToken.image.startsWith("@")
                            ? new AttributeMatcher(nameToken.image.substring(1), axis, s)
                            : new ChildValueMatcher(nameToken.image, axis, s);
                } else {
                    switch (branch.nextKind == -1 ? branch.peekKind()
                                                  : branch.nextKind) {
                    case 32:
                    case 33:
                    case 34:
                        {
                            XPathToken nameToken;
                            // A name with no comparison uses axis 3, a value parseDepth never
                            // returns, and a null value.
                            head = (nameToken = branch.parseNameToken()).image.startsWith("@")
                                    ? new AttributeMatcher(nameToken.image.substring(1),
                                        3, null)
                                    : new ChildValueMatcher(nameToken.image, 3, null);
                        }
                        break;
                    default:
                        {
                            branch.expectedGens[4] = branch.generation;
                            branch.consume(-1);
                            throw new ParseException();
                        }
                    }
                }
                Object o = head;
            }
            break;
        default:
            {
                parser.expectedGens[3] = parser.generation;
                parser.consume(-1);
                throw new ParseException();
            }
        }
        ElementPredicate first = head;
        // Operands joined by token 28 are collected into an AllMatcher.
        while (compiler.lookaheadSlash(2)) {
            compiler.consume(28);
            // The recursive call already consumes every following 28 and 27 chain, so this loop
            // runs at most once and chains nest to the right: a 28 b 28 c becomes AllMatcher(a,
            // AllMatcher(b, c)).
            andOperand = compiler.parseExpression();
            // pendingSteps is empty here, since the recursive call either never touched it or
            // cleared it before returning.
            compiler.pendingSteps.add(andOperand);
        }
        ElementPredicate combined;
        if (andOperand == null) {
            combined = first;
        } else {
            // The first operand is inserted in front so operand order follows the text.
            compiler.pendingSteps.add(0, first);
            // The Vector copy is taken before clear, so the matcher keeps its operands.
            AllMatcher allMatcher = new AllMatcher(new Vector(compiler.pendingSteps));
            compiler.pendingSteps.clear();
            combined = allMatcher;
        }
        ElementPredicate result = combined;
        // Operands joined by token 27 are collected into an AnyOfMatcher.
        while (lookaheadUnion(2)) {
            consume(27);
            // Because this operand absorbs any following 28 chain, a 27 b 28 c becomes
            // AnyOfMatcher(a, AllMatcher(b, c)), while a 28 b 27 c becomes AllMatcher(a,
            // AnyOfMatcher(b, c)).
            orOperand = parseExpression();
            pendingSteps.add(orOperand);
        }
        if (orOperand == null) {
            return result;
        }
        pendingSteps.add(0, result);
        AnyOfMatcher anyOf = new AnyOfMatcher(new Vector(pendingSteps));
        pendingSteps.clear();
        return anyOf;
    }

    /**
     * Returns the axis for a depth token; any other token stamps choice point 10 and fails through
     * consume(-1).
     */
    private int parseDepth() throws ParseException {
        switch (nextKind == -1 ? peekKind() : nextKind) {
        case 20:
            {
                consume(20);
                return 1;
            }
        case 21:
            {
                consume(21);
                return 2;
            }
        default:
            {
                expectedGens[10] = generation;
                consume(-1);
                throw new ParseException();
            }
        }
    }

    /**
     * Strips the first and last characters of the kind 11 token and unescapes the rest with ' as
     * the quote character; any Throwable from Util.unescape becomes a ParseException with its
     * message.
     */
    private String parseLiteral() throws ParseException {
        XPathToken literal = consume(11);
        try {
            return Util.unescape(
                literal.image.substring(1, literal.image.length() - 1), '\'');
        } catch (Throwable e) {
            throw new ParseException(e.getMessage());
        }
    }

    /**
     * Accepts name kinds 32, 33 and 34 and returns the consumed token so callers can inspect its
     * image, including a leading @.
     */
    private XPathToken parseNameToken() throws ParseException {
        switch (nextKind == -1 ? peekKind() : nextKind) {
        case 32:
            {
                XPathToken nameToken;
                return nameToken = consume(32);
            }
        case 33:
            {
                XPathToken nameToken;
                return nameToken = consume(33);
            }
        case 34:
            {
                XPathToken nameToken;
                return nameToken = consume(34);
            }
        default:
            {
                expectedGens[11] = generation;
                consume(-1);
                throw new ParseException();
            }
        }
    }

    // Syntactic lookahead: each returns true when the scanned alternative matches.
    private final boolean lookaheadNumericPredicate(int level) {
        // The scan starts at the last consumed token with a two-token budget; a mismatch makes the
        // scanner return true, a full match throws LookaheadSuccess, and returning false early
        // also counts as a match.
        lookahead = 2;
        scanLimit = scanCursor = token;
        try {
            return !matchParenNumber();
        } catch (LookaheadSuccess ls) {
            return true;
        } finally {
            // Recording in finally leaves a slot even after a failed or aborted scan, so
            // rescanLookaheads can replay it if the parse later fails here.
            saveLookahead(0, 2);
        }
    }

    /**
     * Checks for token 27 followed by a name kind or token 29, recording into slot chain 1.
     */
    private final boolean lookaheadUnion(int level) {
        lookahead = 2;
        scanLimit = scanCursor = token;
        try {
            return !matchUnionTail();
        } catch (LookaheadSuccess ls) {
            return true;
        } finally {
            saveLookahead(1, 2);
        }
    }

    /**
     * Checks for token 28 followed by a name kind or token 29, recording into slot chain 2.
     */
    private final boolean lookaheadSlash(int level) {
        lookahead = 2;
        scanLimit = scanCursor = token;
        try {
            return !matchSlashTail();
        } catch (LookaheadSuccess ls) {
            return true;
        } finally {
            saveLookahead(2, 2);
        }
    }

    /**
     * Three tokens decide it: a name, depth token 20 or 21, then sign 18 or 19 or number 12 or 13;
     * recorded in slot chain 3.
     */
    private final boolean lookaheadNumericComparison(int level) {
        lookahead = 3;
        scanLimit = scanCursor = token;
        try {
            return !matchNumericComparison();
        } catch (LookaheadSuccess ls) {
            return true;
        } finally {
            saveLookahead(3, 3);
        }
    }

    /**
     * Three tokens decide it: a name, depth token 20 or 21, then literal 11; recorded in slot
     * chain 4.
     */
    private final boolean lookaheadStringComparison(int level) {
        lookahead = 3;
        scanLimit = scanCursor = token;
        try {
            return !matchPrimaryStart();
        } catch (LookaheadSuccess ls) {
            return true;
        } finally {
            saveLookahead(4, 3);
        }
    }

    // The match* scanners return true when the scan fails.
    private final boolean matchSlashTail() {
        if (scanToken(28)) {
            return true;
        }
        if (matchComparisonTail()) {
            return true;
        }
        return false;
    }

    /**
     * Accepts the start of any operand by trying, from the same saved cursor, a numeric
     * comparison, a string comparison, a bare name and finally token 29; it fails only when all
     * four fail.
     */
    private final boolean matchComparisonTail() {
        XPathCompiler self = this;
        XPathCompiler outer = this;
        XPathToken saved = this.scanCursor;
        XPathCompiler alias = outer;
        XPathCompiler inner = outer;
        XPathToken innerSaved = outer.scanCursor;
        // matched and notMatched hold 1 only while every alternative tried so far has failed.
        int matched;
        if (inner.matchNumericComparison()) {
            // Each retry restarts from innerSaved because a failed alternative leaves scanCursor
            // wherever it stopped.
            inner.scanCursor = innerSaved;
            if (inner.matchPrimaryStart()) {
                inner.scanCursor = innerSaved;
                XPathCompiler checker = inner;
                if (inner.matchNameToken()) {
                    matched = 1;
                } else {
                    matched = 0;
                }
            } else {
                matched = 0;
            }
        } else {
            matched = 0;
        }
        int notMatched;
        if (matched != 0) {
            outer.scanCursor = saved;
            XPathCompiler checker = outer;
            if (outer.scanToken(29)) {
                notMatched = 1;
            } else {
                notMatched = 0;
            }
        } else {
            notMatched = 0;
        }
        if (notMatched != 0) {
            return true;
        }
        return false;
    }

    /**
     * Accepts token 20 or 21, rewinding between the two tries, and fails only when both fail.
     */
    private final boolean matchDepthToken() {
        XPathToken saved = this.scanCursor;
        XPathCompiler self = this;
        if (scanToken(20)) {
            this.scanCursor = saved;
            XPathCompiler retry = this;
            if (scanToken(21)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts token 32, 33 or 34, rewinding before each retry, and fails only when all three fail.
     */
    private final boolean matchNameToken() {
        XPathToken saved = this.scanCursor;
        XPathCompiler self = this;
        if (scanToken(32)) {
            this.scanCursor = saved;
            XPathCompiler retry = this;
            if (scanToken(33)) {
                this.scanCursor = saved;
                XPathCompiler lastRetry = this;
                if (scanToken(34)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Requires token 16 followed by token 12 or 13.
     */
    private final boolean matchParenNumber() {
        if (scanToken(16)) {
            return true;
        }
        XPathCompiler self = this;
        XPathToken saved = this.scanCursor;
        XPathCompiler alias = self;
        int matched;
        if (self.scanToken(12)) {
            self.scanCursor = saved;
            XPathCompiler retry = self;
            if (self.scanToken(13)) {
                matched = 1;
            } else {
                matched = 0;
            }
        } else {
            matched = 0;
        }
        if (matched != 0) {
            return true;
        }
        return false;
    }

    /**
     * Requires a name, a depth token and literal 11 in order; a mismatch at any step fails the
     * whole sequence.
     */
    private final boolean matchPrimaryStart() {
        if (matchNameToken()) {
            return true;
        }
        XPathCompiler self = this;
        if (matchDepthToken()) {
            return true;
        }
        XPathCompiler alias = this;
        if (scanToken(11)) {
            return true;
        }
        return false;
    }

    private final boolean matchNumericComparison() {
        if (matchNameToken()) {
            return true;
        }
        XPathCompiler self = this;
        if (matchDepthToken()) {
            return true;
        }
        XPathCompiler outer = this;
        XPathToken saved = this.scanCursor;
        XPathCompiler alias = outer;
        XPathCompiler inner = outer;
        XPathToken signSaved = outer.scanCursor;
        XPathCompiler signScanner = inner;
        int signMatched;
        if (inner.scanToken(18)) {
            inner.scanCursor = signSaved;
            XPathCompiler retry = inner;
            if (inner.scanToken(19)) {
                signMatched = 1;
            } else {
                signMatched = 0;
            }
        } else {
            signMatched = 0;
        }
        // The sign is optional: rewind when neither sign token is present.
        if (signMatched != 0) {
            outer.scanCursor = saved;
        }
        // The number is required after the optional sign: token 12 or 13.
        XPathToken numberSaved = outer.scanCursor;
        XPathCompiler numberScanner = outer;
        int numberMatched;
        if (outer.scanToken(12)) {
            outer.scanCursor = numberSaved;
            XPathCompiler numberRetry = outer;
            if (outer.scanToken(13)) {
                numberMatched = 1;
            } else {
                numberMatched = 0;
            }
        } else {
            numberMatched = 0;
        }
        if (numberMatched != 0) {
            return true;
        }
        return false;
    }

    /**
     * Requires token 27 followed by anything matchComparisonTail accepts, mirroring matchSlashTail
     * with 28.
     */
    private final boolean matchUnionTail() {
        if (scanToken(27)) {
            return true;
        }
        if (matchComparisonTail()) {
            return true;
        }
        return false;
    }

    // Token kinds expected at each choice point: kinds 0-31 and 32-35.
    private static int[] expectedMaskLow = { 32768, 65536, 65536, 536870912, 0,
        786432, 12288, 786432, 786432, 12288, 3145728, 0, 786432 };
    /**
     * Both masks are indexed by choice point like expectedGens; consume reads bit b of a low mask
     * as kind b and bit b of a high mask as kind b + 32.
     */
    private static int[] expectedMaskHigh = { 0, 0, 0, 7, 7, 0, 0, 0, 0, 0, 0, 7, 0 };
    /**
     * One chain of slots per lookahead method, indexed 0 to 4 as rescanLookaheads replays them;
     * each slot holds the scan's start token, its budget and the generation its scan reached.
     */
    private final TokenSlot[] lookaheadCalls;
    /**
     * While true, scanToken reports every scanned kind and its distance to addExpectedToken.
     */
    private boolean rescanning;
    /**
     * Counts successful consumes; after more than 100 the slots are swept.
     */
    private int gcCounter;
    /**
     * One signal per compiler, thrown by scanToken on each completed scan and caught by the
     * lookahead methods or rescanLookaheads.
     */
    private final LookaheadSuccess lookaheadSignal;
    /**
     * Expected sequences for the current error, each an int[] of token kinds.
     */
    private Vector expectedEntries;
    private int[] expectedEntry;
    /**
     * Kind the failing consume asked for; it is flagged as expected once and then reset to -1.
     */
    private int pendingKind;
    /**
     * Sequence under construction in addExpectedToken; its 100 entries match the depth cut-off
     * there.
     */
    private int[] lastTokens;
    /**
     * Number of valid kinds in lastTokens.
     */
    private int expectedLength;

    /**
     * Builds the tokenizer over a PositionTrackingReader with the same start arguments that
     * acquire passes to reInit and sets the state acquire restores for pooled instances.
     */
    private XPathCompiler(Reader reader) {
        new Vector();
        pendingSteps = new Vector();
        expectedGens = new int[13];
        lookaheadCalls = new TokenSlot[5];
        rescanning = false;
        gcCounter = 0;
        lookaheadSignal = new LookaheadSuccess((byte) 0);
        expectedEntries = new Vector();
        pendingKind = -1;
        lastTokens = new int[100];
        charStream = new PositionTrackingReader(reader, 1, 1);
        tokenManager = new XPathTokenizer(charStream);
        token = new XPathToken();
        nextKind = -1;
        generation = 0;
        for (int i = 0; i < 13; i++) {
            expectedGens[i] = -1;
        }
        for (int i = 0; i < lookaheadCalls.length; i++) {
            lookaheadCalls[i] = new TokenSlot();
        }
    }

    /**
     * Advances to the next token, reusing one already linked by peekKind or a lookahead scan
     * before asking the tokenizer. On the expected kind it bumps generation and returns the token;
     * otherwise it restores token and throws a ParseException carrying the expected sequences.
     */
    private final XPathToken consume(int expectedKind) throws ParseException {
        XPathToken old;
        if ((old = token).next != null) {
            token = token.next;
        } else {
            token = token.next = tokenManager.getNextToken();
        }
        nextKind = -1;
        if (token.kind == expectedKind) {
            generation++;
            // Periodically drop tokens held by stale lookahead slots.
            if (++gcCounter > 100) {
                gcCounter = 0;
                for (int i = 0; i < lookaheadCalls.length; i++) {
                    for (TokenSlot slot = lookaheadCalls[i]; slot != null;
                        slot = slot.next) {
                        // rescanLookaheads replays only slots whose reach exceeds generation,
                        // which only grows, so these slots will never be replayed and their tokens
                        // can be released.
                        if (slot.index < generation) {
                            slot.token = null;
                        }
                    }
                }
            }
            return token;
        }
        // Restoring the previous token keeps currentToken at the last accepted token, so the
        // offending token is its next.
        token = old;
        pendingKind = expectedKind;
        XPathCompiler compiler = this;
        expectedEntries.removeAllElements();
        boolean[] expectedFlags = new boolean[36];
        for (int i = 0; i < 36; i++) {
            expectedFlags[i] = false;
        }
        if (compiler.pendingKind >= 0) {
            expectedFlags[compiler.pendingKind] = true;
            compiler.pendingKind = -1;
        }
        // Every choice point stamped with the current generation fell to its default here, so all
        // kinds in its masks count as expected.
        for (int i = 0; i < 13; i++) {
            if (compiler.expectedGens[i] == compiler.generation) {
                for (int bit = 0; bit < 32; bit++) {
                    if ((expectedMaskLow[i] & (1 << bit)) != 0) {
                        expectedFlags[bit] = true;
                    }
                    if ((expectedMaskHigh[i] & (1 << bit)) != 0) {
                        expectedFlags[bit + 32] = true;
                    }
                }
            }
        }
        // Each single expected kind becomes a one-element sequence.
        for (int i = 0; i < 36; i++) {
            if (expectedFlags[i]) {
                compiler.expectedEntry = new int[1];
                compiler.expectedEntry[0] = i;
                compiler.expectedEntries.addElement(compiler.expectedEntry);
            }
        }
        // The replay adds longer sequences from lookahead scans that reached past this position,
        // and addExpectedToken(0, 0) then flushes the last sequence being built.
        compiler.expectedLength = 0;
        compiler.rescanLookaheads();
        compiler.addExpectedToken(0, 0);
        int[][] expected = new int[compiler.expectedEntries.size()][];
        for (int i = 0; i < compiler.expectedEntries.size(); i++) {
            expected[i] = (int[]) compiler.expectedEntries.elementAt(i);
        }
        throw new ParseException(compiler.token, expected, XPathTokenImages.tokenImage);
    }

    /**
     * Moves the scan forward one token; stepping past scanLimit spends one unit of budget and
     * links any newly fetched token into the chain. Returns true on a kind mismatch, and a match
     * on the frontier with the budget spent throws lookaheadSignal, which signals a completed
     * scan.
     */
    private final boolean scanToken(int expectedKind) {
        if (scanCursor == scanLimit) {
            lookahead--;
            if (scanCursor.next == null) {
                XPathToken cursor = scanCursor;
                XPathToken created = tokenManager.getNextToken();
                cursor.next = created;
                scanCursor = created;
                scanLimit = created;
            } else {
                scanLimit = scanCursor = scanCursor.next;
            }
        } else {
            scanCursor = scanCursor.next;
        }
        if (rescanning) {
            int count = 0;
            XPathToken walker;
            // During replay, the distance from token to the cursor gives this kind's position in
            // an expected sequence, 1 being the token right after the last consumed one.
            for (walker = token;
                walker != null && walker != scanCursor;
                walker = walker.next) {
                count++;
            }
            if (walker != null) {
                addExpectedToken(expectedKind, count);
            }
        }
        if (scanCursor.kind != expectedKind) {
            return true;
        }
        if (lookahead == 0 && scanCursor == scanLimit) {
            throw lookaheadSignal;
        }
        return false;
    }

    /**
     * Fetches token.next if absent and caches its kind in nextKind, so repeated switches on the
     * next kind read the tokenizer at most once per position.
     */
    private final int peekKind() {
        if ((peekedToken = token.next) == null) {
            return nextKind = (token.next = tokenManager.getNextToken()).kind;
        }
        return nextKind = peekedToken.kind;
    }

    /**
     * A kind at depth expectedLength + 1 extends the current sequence; any other depth stores the
     * current sequence unless an equal one exists, then keeps its first depth - 1 kinds and puts
     * kind at position depth. For example depth 1 kind 16, depth 2 kind 12, depth 2 kind 13 and a
     * final (0, 0) store 16 12 and 16 13. Depths of 100 or more are ignored, and an empty sequence
     * reacts only to depth 1.
     */
    private void addExpectedToken(int kind, int depth) {
        if (depth >= 100) {
            return;
        }
        if (depth == expectedLength + 1) {
            lastTokens[expectedLength++] = kind;
            return;
        }
        if (expectedLength != 0) {
            expectedEntry = new int[expectedLength];
            for (int j = 0; j < expectedLength; j++) {
                expectedEntry[j] = lastTokens[j];
            }
            int duplicate = 0;
            Enumeration enumeration = expectedEntries.elements();
            while (enumeration.hasMoreElements()) {
                int[] existing;
                if ((existing = (int[]) enumeration.nextElement()).length ==
                    expectedEntry.length) {
                    duplicate = 1;
                    for (int k = 0; k < expectedEntry.length; k++) {
                        if (existing[k] != expectedEntry[k]) {
                            duplicate = 0;
                            break;
                        }
                    }
                    if (duplicate != 0) {
                        break;
                    }
                }
            }
            if (duplicate == 0) {
                expectedEntries.addElement(expectedEntry);
            }
            if (depth != 0) {
                int[] tokens = lastTokens;
                expectedLength = depth;
                tokens[depth - 1] = kind;
            }
            return;
        }
    }

    // Replays recorded lookaheads to collect expected tokens for error messages.
    private final void rescanLookaheads() {
        // Replays only slots reaching beyond the current generation, restoring each scan's start
        // token and budget so the scanners walk the same tokens while scanToken reports them.
        rescanning = true;
        for (int i = 0; i < 5; i++) {
            // The try wraps the whole chain, so a LookaheadSuccess ends replay of this index's
            // remaining slots and moves on to the next index.
            try {
                TokenSlot slot = lookaheadCalls[i];
                do {
                    if (slot.index > generation) {
                        lookahead = slot.count;
                        scanLimit = scanCursor = slot.token;
                        switch (i) {
                        case 0:
                            {
                                matchParenNumber();
                            }
                            break;
                        case 1:
                            {
                                matchUnionTail();
                            }
                            break;
                        case 2:
                            {
                                matchSlashTail();
                            }
                            break;
                        case 3:
                            {
                                matchNumericComparison();
                            }
                            break;
                        case 4:
                            {
                                matchPrimaryStart();
                            }
                            break;
                        }
                    }
                } while ((slot = slot.next) != null);
            } catch (LookaheadSuccess ls) {
            }
        }
        rescanning = false;
    }

    /**
     * Reuses the first slot whose reach is not beyond the current generation, appending a new slot
     * when all are live. The reach is generation + count - lookahead: a two-token scan that read
     * both tokens at generation 5 records 7.
     */
    private final void saveLookahead(int index, int count) {
        TokenSlot slot;
        for (slot = lookaheadCalls[index]; slot.index > generation;
            slot = slot.next) {
            if (slot.next == null) {
                slot = slot.next = new TokenSlot();
                break;
            }
        }
        slot.index = generation + count - lookahead;
        slot.token = token;
        slot.count = count;
    }
}
