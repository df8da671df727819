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
import archive.Node2;
import archive.NodeTypeMatcher;
import archive.NotRule;
import archive.OrMatcher;
import archive.RegexMatcher;
import archive.RuleSet;
import archive.Step;
import archive.StringMatcher;
import archive.Tokens;
import archive.UnflaggedRule;
import archive.ValueSetMatcher;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.function.IntPredicate;
import java.util.regex.PatternSyntaxException;

/**
 * Compiles an export profile script: one profile holding constructs and nested profiles. The match
 * rules of a construct select the entries it takes; its other statements say where and under which
 * name each one is written. Token kinds are the indexes of Tokens.TOKEN_IMAGES; a token is a Node2
 * with the image as label, the kind as depth, the line as index, the column as flags and the next
 * token as parent.
 */
public final class ProfileCompiler {

    private static final Map KEYWORDS = new HashMap();

    private static final int EOF = 0, STRING = kind("<DOUBLE_QUOTED_STRING>"), NUMBER = kind("<WHOLE_NUMBER>"),
            DECIMAL = kind("<DECIMAL_NUMBER>"), IDENTIFIER = kind("<IDENTIFIER>"), UNEXPECTED = kind("<UNEXPECTED_CHAR>");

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

    private final String[] lines;

    /** The last token taken; its parent is the next one once looked at. */
    private Node2 token = new Node2();

    /** Where the last character read lies. */
    private int line = 1, column = 0;

    private ProfileCompiler(String text) {
        this.in = new CharStream(new StringReader(text), 1, 1);
        this.lines = text.split("\r\n|\r|\n", -1);
    }

    public static ExportProfile compile(Reader in) throws ExSyntaxError, IOException {
        StringBuilder text = new StringBuilder();
        char[] buf = new char[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            text.append(buf, 0, n);
        }

        ProfileCompiler c = new ProfileCompiler(text.toString());
        c.expect(PROFILE);
        ExportProfile profile = c.profile();
        c.expect(EOF);
        return profile;
    }

    // -------------------------------------------------------------------------------------------
    // Grammar

    /** profile NAME [STRING] { (profile ... | construct ...)* }, after the keyword. */
    private ExportProfile profile() throws ExSyntaxError {
        String name = name();
        String description = next().depth == STRING ? string(take()) : null;
        expect(LBRACE);

        List profiles = null, items = new Vector();
        for (Node2 t; (t = expect(CONSTRUCT, PROFILE, RBRACE)).depth != RBRACE; ) {
            if (t.depth == CONSTRUCT) {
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
        String name = next().depth == LBRACE ? null : name();
        expect(LBRACE);

        List rules = new Vector();
        EntryList directory = null;
        ListEntry filename = null;
        RuleSet related = null;
        IntRange layout = null;
        String profile = null;
        int collisions = 1;
        boolean enabled = true, expand = false, prepend = false;

        for (Node2 t; (t = expect(MATCH, DIRECTORY, FILENAME, FOLDER, EXPAND, PREPEND, CONSUME, RELATED, SWITCH, RBRACE)).depth != RBRACE; ) {
            int k = t.depth;
            if (k == MATCH) {
                rules.add(rule(OR));
            } else if (k == DIRECTORY) {
                List parts = new Vector();
                do {
                    parts.add(segment(expect(NAME, LITERAL, XPATH, FUNCTION)));
                } while (isSegment(next().depth));
                directory = new EntryList(parts);
            } else if (k == FILENAME) {
                if (next().depth == COLLISIONS) {
                    take();
                    collisions = collisions();
                } else {
                    filename = filename();
                }
            } else if (k == FOLDER) {
                expect(LAYOUT);
                layout = null;
                if (expect(NONE, COLLECTION).depth == COLLECTION) {
                    layout = new IntRange(2, Integer.MAX_VALUE);
                    if (next().depth == PARENTS) {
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
                if (related == null) {
                    related = new RuleSet();
                    related.rules = new Vector();
                }
                related.rules.add(related());
            } else {
                expect(TO);
                expect(PROFILE);
                profile = name();
            }
        }

        Step step;
        if (profile != null) {
            GroupRule group = new GroupRule(name, rules, profile);
            group.children2 = rules;
            step = group;
        } else if (rules.isEmpty()) {
            step = new AlwaysTrueRule(name);
        } else if (rules.size() == 1) {
            step = (Step) rules.get(0);
        } else {
            step = new AndMatcher(name, rules);
        }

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
        Step first = op == OR ? rule(AND) : unary();
        if (next().depth != op) {
            return first;
        }
        List rules = new Vector();
        rules.add(first);
        while (next().depth == op) {
            take();
            rules.add(op == OR ? rule(AND) : unary());
        }
        return op == OR ? new OrMatcher(null, rules) : new AndMatcher(null, rules);
    }

    private Step unary() throws ExSyntaxError {
        Node2 t = expect(NOT, LPAREN, ANY, ASSET, COLLECTION, HAS, NAME, TYPE, CONTENT, FUNCTION, CONSTRUCT);
        int k = t.depth;
        if (k == NOT) {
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
            boolean regex = next().depth == REGEX;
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
            return new ValueSetMatcher(null, string(expect(STRING)), false);
        } else if (k == CONTENT) {
            expect(TYPE);
            return new ValueSetMatcher(null, string(expect(STRING)), true);
        } else if (k == FUNCTION) {
            return new FunctionRule(null, string(expect(STRING)));
        } else {
            return new LazyRefRule(null, name());
        }
    }

    /** A part of a directory or file name: name, literal STRING, xpath STRING or function STRING. */
    private KeyVersion segment(Node2 t) throws ExSyntaxError {
        KeyVersion part = new KeyVersion();
        if (t.depth == NAME) {
            part.key = "name";
            part.version = 1;
        } else {
            part.key = string(expect(STRING));
            part.version = t.depth == XPATH ? 1 : t.depth == FUNCTION ? 3 : 2;
        }
        return part;
    }

    private static boolean isSegment(int kind) {
        return kind == NAME || kind == LITERAL || kind == XPATH || kind == FUNCTION;
    }

    /** filename (segment | separator STRING | extension STRING)+, after the keyword. */
    private ListEntry filename() throws ExSyntaxError {
        List parts = new Vector();
        String separator = "", extension = null;
        Node2 t = expect(NAME, LITERAL, XPATH, FUNCTION, SEPARATOR, EXTENSION);
        for (;;) {
            if (t.depth == SEPARATOR) {
                separator = string(expect(STRING));
            } else if (t.depth == EXTENSION) {
                extension = string(expect(STRING));
            } else {
                parts.add(segment(t));
            }
            int k = next().depth;
            if (!isSegment(k) && k != SEPARATOR && k != EXTENSION) {
                return new ListEntry(separator, parts, extension);
            }
            t = take();
        }
    }

    /** skip, rename or overwrite: the collision mode 0, 1 or 2. */
    private int collisions() throws ExSyntaxError {
        Node2 t = take();
        if (t.depth == RENAME) {
            return 1;
        }
        if (t.depth == IDENTIFIER && t.label.equals("skip")) {
            return 0;
        }
        if (t.depth == IDENTIFIER && t.label.equals("overwrite")) {
            return 2;
        }
        throw expected(t, "\"skip\"", "\"rename\"", "\"overwrite\"");
    }

    /** related path STRING [pattern STRING] [ignore case], after the keyword. */
    private NamedPattern related() throws ExSyntaxError {
        expect(PATH);
        String template = string(expect(STRING));
        Node2 at = null;
        if (next().depth == PATTERN) {
            take();
            at = expect(STRING);
        }
        boolean ignoreCase = ignoreCase();
        try {
            return new NamedPattern(template, "path", ignoreCase, at == null ? null : string(at));
        } catch (PatternSyntaxException e) {
            throw error(at, e.getDescription(), null);
        }
    }

    private boolean ignoreCase() throws ExSyntaxError {
        if (next().depth != IGNORE) {
            return false;
        }
        take();
        expect(CASE);
        return true;
    }

    private boolean yes() throws ExSyntaxError {
        return expect(YES, NO).depth == YES;
    }

    private String name() throws ExSyntaxError {
        Node2 t = expect(STRING, IDENTIFIER);
        return t.depth == STRING ? string(t) : t.label;
    }

    private int number() throws ExSyntaxError {
        Node2 t = expect(NUMBER);
        try {
            return Integer.parseInt(t.label);
        } catch (NumberFormatException e) {
            throw error(t, "Number out of range: " + t.label, null);
        }
    }

    /** The text of a string token: \" stands for " and \\ for \; any other \ stays. */
    private static String string(Node2 t) {
        String image = t.label;
        StringBuilder s = new StringBuilder();
        for (int i = 1; i < image.length() - 1; i++) {
            char c = image.charAt(i);
            if (c == '\\' && i + 1 < image.length() - 1 && (image.charAt(i + 1) == '"' || image.charAt(i + 1) == '\\')) {
                c = image.charAt(++i);
            }
            s.append(c);
        }
        return s.toString();
    }

    // -------------------------------------------------------------------------------------------
    // Tokens

    private Node2 next() throws ExSyntaxError {
        if (token.parent == null) {
            token.parent = lex();
        }
        return token.parent;
    }

    private Node2 take() throws ExSyntaxError {
        return token = next();
    }

    /** Takes the next token if it is of one of the kinds, else fails naming them. */
    private Node2 expect(int... kinds) throws ExSyntaxError {
        Node2 t = next();
        String[] images = new String[kinds.length];
        for (int i = 0; i < kinds.length; i++) {
            if (t.depth == kinds[i]) {
                return take();
            }
            images[i] = Tokens.TOKEN_IMAGES[kinds[i]];
        }
        throw expected(t, images);
    }

    private ExSyntaxError expected(Node2 t, String... images) {
        return error(t, "Encountered " + (t.depth == EOF ? "<EOF>" : "\"" + t.label + "\""), new Vector(Arrays.asList(images)));
    }

    /** The error at the token, showing its line with tabs spread to the columns the stream counts. */
    private ExSyntaxError error(Node2 t, String detail, Vector expected) {
        StringBuilder source = new StringBuilder();
        for (char c : (t.index <= lines.length ? lines[t.index - 1] : "").toCharArray()) {
            if (c == '\t') {
                do {
                    source.append(' ');
                } while (source.length() % 8 != 0);
            } else {
                source.append(c);
            }
        }
        while (source.length() < t.flags) {
            source.append(' ');
        }
        return new ExSyntaxError(source.toString(), t.index, t.flags, expected, detail);
    }

    private Node2 lex() throws ExSyntaxError {
        Node2 t = new Node2();
        char c;
        for (;;) {
            try {
                c = in.beginToken();
            } catch (IOException end) {
                t.depth = EOF;
                t.label = "";
                t.index = line;
                t.flags = column + 1;
                return t;
            }
            t.index = in.getBeginLine();
            t.flags = in.getBeginColumn();
            if (c == '/' && read(d -> d == '*')) {
                // A comment: /* up to */.
                try {
                    for (char prev = 0, d = in.readChar(); !(prev == '*' && d == '/'); prev = d, d = in.readChar()) {
                    }
                } catch (IOException end) {
                    throw error(t, "Unterminated comment", null);
                }
            } else if (!Character.isWhitespace(c)) {
                break;
            }
            mark();
        }

        int kind;
        if (c == '"') {
            try {
                for (char d; (d = in.readChar()) != '"'; ) {
                    if (d == '\\') {
                        in.readChar();
                    }
                }
            } catch (IOException end) {
                throw error(t, "Unterminated string", null);
            }
            kind = STRING;
        } else if (Character.isDigit(c)) {
            readWhile(Character::isDigit);
            kind = NUMBER;
            if (read(d -> d == '.')) {
                if (read(Character::isDigit)) {
                    readWhile(Character::isDigit);
                    kind = DECIMAL;
                } else {
                    in.backup(1);
                }
            }
        } else if (Character.isLetter(c) || c == '_') {
            readWhile(d -> Character.isLetterOrDigit(d) || d == '_' || d == '-' || d == '.');
            kind = -1;
        } else if (c == '<' || c == '>') {
            read(d -> d == '=');
            kind = -1;
        } else {
            kind = "{}()=".indexOf(c) < 0 ? UNEXPECTED : -1;
        }

        t.label = in.getImage();
        if (kind == -1) {
            Integer k = (Integer) KEYWORDS.get(t.label);
            kind = k != null ? k : IDENTIFIER;
        }
        t.depth = kind;
        mark();
        return t;
    }

    /** Reads one more character if it passes the test; else leaves it. */
    private boolean read(IntPredicate test) {
        try {
            if (test.test(in.readChar())) {
                return true;
            }
            in.backup(1);
        } catch (IOException end) {
        }
        return false;
    }

    private void readWhile(IntPredicate test) {
        while (read(test)) {
        }
    }

    private void mark() {
        line = in.getEndLine();
        column = in.getEndColumn();
    }

    private static int kind(String image) {
        return Arrays.asList(Tokens.TOKEN_IMAGES).indexOf(image);
    }

    private static int word(String word) {
        return kind("\"" + word + "\"");
    }

    static {
        for (int i = 0; i < Tokens.TOKEN_IMAGES.length; i++) {
            String image = Tokens.TOKEN_IMAGES[i];
            if (image.length() > 2 && image.charAt(0) == '"') {
                KEYWORDS.put(image.substring(1, image.length() - 1), i);
            }
        }
    }
}
