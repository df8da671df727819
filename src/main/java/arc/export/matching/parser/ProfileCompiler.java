/*
 * Reads the whole script into a string and parses it by recursive descent with one token of
 * look-ahead. next() lexes lazily and links the new token onto the last one taken, take() moves
 * onto it, and expect() takes one of the given kinds or throws. compile requires the keyword
 * profile, then one profile, then the end of input. Each construct's match rules are combined into
 * a single Step, and the construct's other statements are stored on that Step's fields. A syntax
 * error carries the offending line with tabs expanded, its position and the images of the kinds
 * that were expected.
 */
package arc.export.matching.parser;

import archive.AlwaysTrueRule;
import archive.AndMatcher;
import archive.CharStream;
import archive.EntryList;
import archive.ExportProfile;
import archive.FlaggedRule;
import archive.FunctionRule;
import archive.GroupRule;
import archive.IntRange;
import archive.KeyVersion;
import archive.LazyRefRule;
import archive.ListEntry;
import archive.NamedPattern;
import archive.NodeTypeMatcher;
import archive.NotRule;
import archive.OrMatcher;
import archive.ProfileTokenManager;
import archive.RegexMatcher;
import archive.RuleSet;
import archive.Step;
import archive.StringMatcher;
import archive.Token2;
import archive.Tokens;
import archive.UnflaggedRule;
import archive.ValueSetMatcher;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.regex.PatternSyntaxException;

/**
 * Compiles an export profile script: one profile holding constructs and nested profiles. The match
 * rules of a construct select the entries it takes; its other statements say where and under which
 * name each one is written. Token kinds are the indexes of Tokens.TOKEN_IMAGES, read by the
 * ProfileTokenManager that import profiles use too.
 */
public final class ProfileCompiler {

    /**
     * Each kind is the index of its image in Tokens.TOKEN_IMAGES, looked up once when the class
     * loads; kind 0 is the end of input.
     */
    private static final int EOF = 0, STRING = kind("<DOUBLE_QUOTED_STRING>"), NUMBER = kind("<WHOLE_NUMBER>"),
            DECIMAL = kind("<DECIMAL_NUMBER>"), IDENTIFIER = kind("<IDENTIFIER>"), UNEXPECTED = kind("<UNEXPECTED_CHAR>");

    /**
     * Keywords and punctuation are looked up by their quoted image, so word("and") finds the entry
     * "\"and\"". "skip" and "overwrite" have no constant here; collisions() compares identifier
     * text for them.
     */
    private static final int AND = word("and"), ANY = word("any"), ARCHIVE = word("archive"), ASSET = word("asset"),
            CASE = word("case"), COLLECTION = word("collection"), COLLISIONS = word("collisions"), CONSTRUCT = word("construct"),
            CONSUME = word("consume"), CONTENT = word("content"), DIRECTORY = word("directory"), EXPAND = word("expand"),
            EXTENSION = word("extension"), FILENAME = word("filename"), FOLDER = word("folder"), FUNCTION = word("function"),
            HAS = word("has"), IGNORE = word("ignore"), LAYOUT = word("layout"), LBRACE = word("{"), LITERAL = word("literal"),
            LPAREN = word("("), MATCH = word("match"), NAME = word("name"), NO = word("no"), NONE = word("none"),
            NOT = word("not"), OR = word("or"), PARENTS = word("parents"), PATH = word("path"), PATTERN = word("pattern"),
            PREPEND = word("prepend"), PROFILE = word("profile"), RBRACE = word("}"), REGEX = word("regex"),
            RELATED = word("related"), RENAME = word("rename"), RPAREN = word(")"), SEPARATOR = word("separator"),
            SWITCH = word("switch"), TO = word("to"), TYPE = word("type"), YES = word("yes"), XPATH = word("xpath");

    private final CharStream in;

    private final ProfileTokenManager tokens;

    /**
     * Used only to show the offending line in a syntax error; the -1 limit keeps trailing empty
     * lines, so a token on the line after a final newline still has an entry.
     */
    private final String[] lines;

    /** The last token taken; its next is the next one once looked at. */
    private Token2 token = new Token2();

    private ProfileCompiler(String text) {
        this.in = new CharStream(new StringReader(text), 1, 1);
        this.tokens = new ProfileTokenManager(in, Tokens.TOKEN_IMAGES);
        // \r\n is tried before \r so that a Windows line ending counts as one break, not two.
        this.lines = text.split("\r\n|\r|\n", -1);
    }

    public static ExportProfile compile(Reader in) throws ExSyntaxError, IOException {
        StringBuilder text = new StringBuilder();
        char[] buf = new char[4096];
        // The Reader is drained into memory in 4096-char chunks before parsing, because both the
        // lexer and the error lines work from the full text.
        for (int n; (n = in.read(buf)) != -1; ) {
            text.append(buf, 0, n);
        }

        ProfileCompiler c = new ProfileCompiler(text.toString());
        // profile() starts after its keyword, as nested profiles do after the loop's
        // expect(PROFILE), so the top-level keyword is taken here.
        c.expect(PROFILE);
        ExportProfile profile = c.profile();
        // Requiring EOF makes any text after the closing brace a syntax error.
        c.expect(EOF);
        return profile;
    }

    // -------------------------------------------------------------------------------------------
    // Grammar

    /** profile NAME [STRING] { (profile ... | construct ...)* }, after the keyword. */
    private ExportProfile profile() throws ExSyntaxError {
        String name = name();
        // Only a quoted string counts as a description; an identifier here is left for
        // expect(LBRACE) to reject.
        String description = next().kind == STRING ? string(take()) : null;
        expect(LBRACE);

        // profiles stays null when there are no nested profiles, while the construct list always
        // exists, even if empty.
        List profiles = null, items = new Vector();
        // Each pass takes one of the three kinds; any other token fails with a message naming
        // construct, profile and }.
        for (Token2 t; (t = expect(CONSTRUCT, PROFILE, RBRACE)).kind != RBRACE; ) {
            if (t.kind == CONSTRUCT) {
                items.add(construct());
            } else {
                if (profiles == null) {
                    profiles = new Vector();
                }
                profiles.add(profile());
            }
        }
        return new ExportProfile(name, description, profiles, items);
    }

    /** construct [NAME] { statement* }, after the keyword. */
    private Step construct() throws ExSyntaxError {
        // A construct opened directly with { has no name, and its Step keeps a null name.
        String name = next().kind == LBRACE ? null : name();
        expect(LBRACE);

        List rules = new Vector();
        EntryList directory = null;
        ListEntry filename = null;
        RuleSet related = null;
        IntRange layout = null;
        String profile = null;
        // Unless a "filename collisions" statement says otherwise, the mode is 1, rename.
        int collisions = 1;
        // consume defaults to yes; archive expansion and asset-name prefixing default to no.
        boolean enabled = true, expand = false, prepend = false;

        // Statements may come in any order and repeat; a later one of the same kind overwrites the
        // earlier value, except match and related, which accumulate.
        for (Token2 t; (t = expect(MATCH, DIRECTORY, FILENAME, FOLDER, EXPAND, PREPEND, CONSUME, RELATED, SWITCH, RBRACE)).kind != RBRACE; ) {
            int k = t.kind;
            if (k == MATCH) {
                // Each match statement yields one Step; several are ANDed together below.
                rules.add(rule(OR));
            } else if (k == DIRECTORY) {
                List parts = new Vector();
                // At least one segment is required; the loop goes on while the next token can
                // start another, so "directory name literal \"x\"" gives two parts.
                do {
                    parts.add(segment(expect(NAME, LITERAL, XPATH, FUNCTION)));
                } while (isSegment(next().kind));
                directory = new EntryList(parts);
            } else if (k == FILENAME) {
                if (next().kind == COLLISIONS) {
                    take();
                    collisions = collisions();
                } else {
                    filename = filename();
                }
            } else if (k == FOLDER) {
                expect(LAYOUT);
                // Cleared first so that "folder layout none" removes a layout an earlier folder
                // statement set.
                layout = null;
                if (expect(NONE, COLLECTION).kind == COLLECTION) {
                    // "collection" alone means 2 up to Integer.MAX_VALUE; "parents N" replaces
                    // only the upper end, so "collection parents 5" gives 2..5.
                    layout = new IntRange(2, Integer.MAX_VALUE);
                    if (next().kind == PARENTS) {
                        take();
                        layout.end = number();
                    }
                }
            } else if (k == EXPAND) {
                expect(ARCHIVE);
                expand = yes();
            } else if (k == PREPEND) {
                expect(ASSET);
                expect(NAME);
                prepend = yes();
            } else if (k == CONSUME) {
                enabled = yes();
            } else if (k == RELATED) {
                // All related statements of a construct go into one RuleSet, created on the first.
                if (related == null) {
                    related = new RuleSet();
                    related.rules = new Vector();
                }
                related.rules.add(related());
            } else {
                // The only kind left is SWITCH, so the rest must read "to profile NAME".
                expect(TO);
                expect(PROFILE);
                profile = name();
            }
        }

        Step step;
        // The step is chosen in this order: a switch to a nested profile wraps all rules in a
        // GroupRule; no rules matches everything; a single rule becomes the step itself, so the
        // settings below land on that rule's own object; several rules are ANDed.
        if (profile != null) {
            GroupRule group = new GroupRule(name, rules, profile);
            group.children = rules;
            step = group;
        } else if (rules.isEmpty()) {
            step = new AlwaysTrueRule(name);
        } else if (rules.size() == 1) {
            step = (Step) rules.get(0);
        } else {
            step = new AndMatcher(name, rules);
        }

        // Set after the choice so the statement values reach whichever Step was built; rules from
        // rule() start without a name.
        step.name = name;
        step.enabled = enabled;
        step.filter = directory;
        step.source = filename;
        step.target = related;
        step.range = layout;
        step.count = collisions;
        step.decompress = expand;
        step.includeAssetName = prepend;
        return step;
    }

    /** rule(OR): and-terms joined by "or"; rule(AND), an and-term: unary rules joined by "and". */
    private Step rule(int op) throws ExSyntaxError {
        // The recursion binds "and" tighter than "or": "a or b and c" gives an OrMatcher over a
        // and an AndMatcher of b and c.
        Step first = op == OR ? rule(AND) : unary();
        // A single term is returned as it is, with no one-element wrapper.
        if (next().kind != op) {
            return first;
        }
        List rules = new Vector();
        rules.add(first);
        while (next().kind == op) {
            take();
            rules.add(op == OR ? rule(AND) : unary());
        }
        return op == OR ? new OrMatcher(null, rules) : new AndMatcher(null, rules);
    }

    /**
     * One operand: a negation, a parenthesised rule or a primitive test; any other token fails
     * listing the eleven kinds that can start one.
     */
    private Step unary() throws ExSyntaxError {
        Token2 t = expect(NOT, LPAREN, ANY, ASSET, COLLECTION, HAS, NAME, TYPE, CONTENT, FUNCTION, CONSTRUCT);
        int k = t.kind;
        if (k == NOT) {
            // not applies only to the following unary, so "not a and b" means (not a) and b.
            return new NotRule(unary());
        } else if (k == LPAREN) {
            Step inner = rule(OR);
            expect(RPAREN);
            return inner;
        } else if (k == ANY) {
            return new AlwaysTrueRule(null);
        } else if (k == ASSET) {
            return new UnflaggedRule(null);
        } else if (k == COLLECTION) {
            return new FlaggedRule(null);
        } else if (k == HAS) {
            expect(CONTENT);
            return new NodeTypeMatcher(null, 6, null);
        } else if (k == NAME) {
            // "name regex STRING" builds a RegexMatcher and "name STRING" a StringMatcher; either
            // may end with "ignore case".
            boolean regex = next().kind == REGEX;
            if (regex) {
                take();
            }
            String text = string(expect(STRING));
            boolean ignoreCase = ignoreCase();
            if (regex) {
                RegexMatcher m = new RegexMatcher(null, 0, text);
                m.ignoreCase = ignoreCase;
                return m;
            }
            StringMatcher m = new StringMatcher(null, 0, text);
            m.ignoreCase = ignoreCase;
            return m;
        } else if (k == TYPE) {
            // "type" and "content type" build the same matcher and differ only in its last flag.
            return new ValueSetMatcher(null, string(expect(STRING)), false);
        } else if (k == CONTENT) {
            expect(TYPE);
            return new ValueSetMatcher(null, string(expect(STRING)), true);
        } else if (k == FUNCTION) {
            return new FunctionRule(null, string(expect(STRING)));
        } else {
            // The only kind left is CONSTRUCT: a reference to another construct by name.
            return new LazyRefRule(null, name());
        }
    }

    /** A part of a directory or file name: name, literal STRING, xpath STRING or function STRING. */
    private KeyVersion segment(Token2 t) throws ExSyntaxError {
        // name reads no string and stores the key "name"; the other kinds read the following
        // string. Version is 1 for name and xpath, 2 for literal and 3 for function.
        KeyVersion part = new KeyVersion();
        if (t.kind == NAME) {
            part.key = "name";
            part.version = 1;
        } else {
            part.key = string(expect(STRING));
            part.version = t.kind == XPATH ? 1 : t.kind == FUNCTION ? 3 : 2;
        }
        return part;
    }

    private static boolean isSegment(int kind) {
        // The kinds that can begin a segment; directory and filename statements keep reading while
        // the next token is one of them.
        return kind == NAME || kind == LITERAL || kind == XPATH || kind == FUNCTION;
    }

    /** filename (segment | separator STRING | extension STRING)+, after the keyword. */
    private ListEntry filename() throws ExSyntaxError {
        List parts = new Vector();
        // The separator is empty and the extension null unless given; if either appears more than
        // once, the last one wins.
        String separator = "", extension = null;
        Token2 t = expect(NAME, LITERAL, XPATH, FUNCTION, SEPARATOR, EXTENSION);
        for (;;) {
            if (t.kind == SEPARATOR) {
                separator = string(expect(STRING));
            } else if (t.kind == EXTENSION) {
                extension = string(expect(STRING));
            } else {
                parts.add(segment(t));
            }
            // Looks without taking, so the token that ends the list stays for the construct loop.
            int k = next().kind;
            if (!isSegment(k) && k != SEPARATOR && k != EXTENSION) {
                return new ListEntry(separator, parts, extension);
            }
            t = take();
        }
    }

    /** skip, rename or overwrite: the collision mode 0, 1 or 2. */
    private int collisions() throws ExSyntaxError {
        // Takes any token, since skip and overwrite are plain identifiers and only rename is a
        // keyword.
        Token2 t = take();
        if (t.kind == RENAME) {
            return 1;
        }
        if (t.kind == IDENTIFIER && t.image.equals("skip")) {
            return 0;
        }
        if (t.kind == IDENTIFIER && t.image.equals("overwrite")) {
            return 2;
        }
        throw expected(t, "\"skip\"", "\"rename\"", "\"overwrite\"");
    }

    /** related path STRING [pattern STRING] [ignore case], after the keyword. */
    private NamedPattern related() throws ExSyntaxError {
        expect(PATH);
        String template = string(expect(STRING));
        // at stays null without a pattern clause, and then null is passed as the pattern.
        Token2 at = null;
        if (next().kind == PATTERN) {
            take();
            at = expect(STRING);
        }
        boolean ignoreCase = ignoreCase();
        // NamedPattern can reject the pattern string; the error is placed at that string's token
        // and carries the regex library's description.
        try {
            return new NamedPattern(template, "path", ignoreCase, at == null ? null : string(at));
        } catch (PatternSyntaxException e) {
            throw error(at, e.getDescription(), null);
        }
    }

    private boolean ignoreCase() throws ExSyntaxError {
        // Without "ignore" nothing is consumed; once "ignore" is taken, "case" must follow.
        if (next().kind != IGNORE) {
            return false;
        }
        take();
        expect(CASE);
        return true;
    }

    private boolean yes() throws ExSyntaxError {
        return expect(YES, NO).kind == YES;
    }

    private String name() throws ExSyntaxError {
        // Quoted names are unescaped by string(); identifiers are used as written.
        Token2 t = expect(STRING, IDENTIFIER);
        return t.kind == STRING ? string(t) : t.image;
    }

    private int number() throws ExSyntaxError {
        Token2 t = expect(NUMBER);
        try {
            // Digits beyond int range, such as 3000000000, become a syntax error at the number
            // instead of a NumberFormatException.
            return Integer.parseInt(t.image);
        } catch (NumberFormatException e) {
            throw error(t, "Number out of range: " + t.image, null);
        }
    }

    /** The text of a string token: \" stands for " and \\ for \; any other \ stays. */
    private static String string(Token2 t) {
        String image = t.image;
        StringBuilder s = new StringBuilder();
        // Running from 1 to length-2 skips the enclosing quotes. Example: the image "a\"b\\c\d"
        // gives a"b\c\d.
        for (int i = 1; i < image.length() - 1; i++) {
            char c = image.charAt(i);
            // The look-ahead bound stops before the closing quote, so a backslash just before it
            // is copied as is.
            if (c == '\\' && i + 1 < image.length() - 1 && (image.charAt(i + 1) == '"' || image.charAt(i + 1) == '\\')) {
                c = image.charAt(++i);
            }
            s.append(c);
        }
        return s.toString();
    }

    // -------------------------------------------------------------------------------------------
    // Tokens

    private Token2 next() throws ExSyntaxError {
        // Lexes only once per token and caches it on the last taken token, so repeated next()
        // calls return the same token.
        if (token.next == null) {
            token.next = lex();
        }
        return token.next;
    }

    private Token2 take() throws ExSyntaxError {
        // Moves onto the looked-at token, lexing it first if nobody has looked yet.
        return token = next();
    }

    /** Takes the next token if it is of one of the kinds, else fails naming them. */
    private Token2 expect(int... kinds) throws ExSyntaxError {
        Token2 t = next();
        String[] images = new String[kinds.length];
        for (int i = 0; i < kinds.length; i++) {
            if (t.kind == kinds[i]) {
                return take();
            }
            // Images are gathered as each kind is checked; when none matches, all of them are
            // there for the message.
            images[i] = Tokens.TOKEN_IMAGES[kinds[i]];
        }
        throw expected(t, images);
    }

    private ExSyntaxError expected(Token2 t, String... images) {
        // At the end of input "<EOF>" is shown instead of the token's image.
        return error(t, "Encountered " + (t.kind == EOF ? "<EOF>" : "\"" + t.image + "\""), new Vector(Arrays.asList(images)));
    }

    /** The error at the token, showing its line with tabs spread to the columns the stream counts. */
    private ExSyntaxError error(Token2 t, String detail, Vector expected) {
        StringBuilder source = new StringBuilder();
        // A line number past the last line shows an empty line. A tab advances to the next
        // multiple of 8, so "a\tb" shows as a, seven spaces, then b.
        for (char c : (t.beginLine <= lines.length ? lines[t.beginLine - 1] : "").toCharArray()) {
            if (c == '\t') {
                do {
                    source.append(' ');
                } while (source.length() % 8 != 0);
            } else {
                source.append(c);
            }
        }
        // Pads the shown line to at least the token's column, as needed for the end-of-input token
        // placed past the last character.
        while (source.length() < t.beginColumn) {
            source.append(' ');
        }
        return new ExSyntaxError(source.toString(), t.beginLine, t.beginColumn, expected, detail);
    }

    /** The next token; an unterminated string or comment stops the compiler here. */
    private Token2 lex() throws ExSyntaxError {
        Token2 t;
        try {
            t = tokens.getNextToken();
        } catch (IOException e) {
            // The text is read from a string, which does not fail.
            throw new UncheckedIOException(e);
        }
        // The token manager returns a lone quote or an unclosed comment opener as an unexpected
        // character; both are reported here with a plain message.
        if (t.kind == UNEXPECTED && t.image.equals("\"")) {
            throw error(t, "Unterminated string", null);
        }
        if (t.kind == UNEXPECTED && t.image.equals("/*")) {
            throw error(t, "Unterminated comment", null);
        }
        if (t.kind == EOF) {
            // The end of the input is shown just past its last character.
            t.beginColumn = in.getEndColumn() + 1;
        }
        return t;
    }

    private static int kind(String image) {
        // indexOf gives the image's position in TOKEN_IMAGES, which is the token kind.
        return Arrays.asList(Tokens.TOKEN_IMAGES).indexOf(image);
    }

    private static int word(String word) {
        // Keywords and punctuation appear in the table inside double quotes, so the quotes are
        // added before the lookup.
        return kind("\"" + word + "\"");
    }
}
