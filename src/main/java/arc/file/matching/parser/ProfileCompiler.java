/*
 * Reads the whole script into a string and parses it into a Profile by recursive descent, holding
 * one current token plus at most one peeked token. Every at() check that fails records its kind in
 * expected, which advance() clears, so an error raised after a chain of failed checks lists every
 * alternative tried at that token. Statements of a construct other than match, consume and switch
 * are gathered on a scratch AcceptAllMatcher, and at the end they are copied onto the compiled
 * construct, following the negations recorded in negated. Match rules are combined by "or" and
 * "and" into AnyOfConstruct and AllOfConstruct trees.
 */
package arc.file.matching.parser;

import arc.file.matching.ConstructMetadata;
import arc.file.matching.ConsumerService;
import arc.file.matching.metadata.MetadataFormatParserFactory;
import archive.AcceptAllMatcher;
import archive.AllOfConstruct;
import archive.ProfileSwitchConstruct;
import archive.AnyOfConstruct;
import archive.ArchiveXmlWriter;
import archive.CharStream;
import archive.ContentMatchConstruct;
import archive.DirectoryMatcher;
import archive.ExactFileMatcher;
import archive.ExtensionMatcher;
import archive.FileConverter;
import archive.FileLineReader;
import archive.FileTask;
import archive.FilterSpec;
import archive.LazyMatcher;
import archive.MetadataExtractor;
import archive.MetadataFormatSearch;
import archive.MetadataSearchList;
import archive.NameGroupMatcher;
import archive.NameMatcher;
import archive.FileNameMatcher;
import archive.NamePatternMatcher;
import archive.NameSuffixConstruct;
import archive.NegatedMatcher;
import archive.OutputRoot;
import archive.ParserConstants;
import archive.Profile;
import archive.ProfileTokenManager;
import archive.RecursiveSearchConstruct;
import archive.RegexNameMatcher;
import archive.RegexPathMatcher;
import archive.RegularFileMatcher;
import archive.SearchList;
import archive.SizeCompareConstruct;
import archive.Token2;
import archive.XmlPathExists;
import archive.XmlRule;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.Vector;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Compiles an import profile script into a {@link Profile}: a recursive-descent parser over the
 * tokens of {@link ParserConstants}, where each keyword builds the construct it names.
 *
 * <pre>
 * profile    := "profile" text [string] "{" ( profile | construct )* "}"
 * construct  := "construct" [text] "{" statement* "}"
 * statement  := "match" rule | "consume" ("yes" | "no") | "switch" "to" "profile" text
 *             | "metadata" "{" meta* "}" | "archive" ["level" number] ["{" shape* "}"]
 *             | "consumer" "service" text ["arguments" "{" add* "}"]
 *             | "logical" text | "encapsulate" "as" text | "move" "to" text
 * rule       := term ("or" term)*          term := unary ("and" unary)*
 * unary      := "not" unary | "(" rule ")" | "file" | "directory" ["contains" unary]
 *             | ["file" | "directory"] "name" ["regex"] text [case]
 *             | ("extension" | "suffix") text [case] | "depth" ("=" | ">" | ">=" | "<" | "<=") number
 *             | "content" "contains" (text | hexstring) ["at" number | "between" number "and" number ["bytes"]]
 *             | "xml" "path" text "exists" | "reference" text
 *             | "group" ["on" "name" ["regex" text]] [case] ["as" text] "{" (["optional"] rule)+ "}"
 * case       := "ignore" "case" | "case" "sensitive"
 * add        := "add" text "to" text ["as" ("element" | "value" | "xml")] ["named" text]
 * shape      := "namespace" text | "filter" ("suffix" | "expression") text ["type" text]
 *             | "template" text | "inherit" "licences"
 * meta       := ("name" | "path") "regex" text "template" text [format] [case] ["optional"]
 *             | "literal" text [format] | "transform" text "on" text+ ["keep" "original"] | "debug"
 *             | ("self" | "file" ("name" ["regex"] text | "extension" text | "path" ["regex"] text))
 *               ("starting" "at" text | "depth" number | case | "as" "text" ["element" text] [number ("lines" | "line")])*
 * format     := "format" ("xml" | "shell")
 * </pre>
 */
public final class ProfileCompiler implements ParserConstants {

    /**
     * Each kind is resolved through kind() against ParserConstants.tokenImage once, when the class
     * loads.
     */
    private static final int EOF = 0, STRING = kind("<DOUBLE_QUOTED_STRING>"), NUMBER = kind("<WHOLE_NUMBER>"),
            IDENTIFIER = kind("<IDENTIFIER>"), HEXSTRING = kind("<HEXSTRING>"), ADD = kind("add"), AND = kind("and"),
            ARCHIVE = kind("archive"), ARGUMENTS = kind("arguments"), AS = kind("as"), AT = kind("at"),
            BETWEEN = kind("between"), BYTES = kind("bytes"), CASE = kind("case"), CONSTRUCT = kind("construct"),
            CONSUME = kind("consume"), CONSUMER = kind("consumer"), CONTAINS = kind("contains"), CONTENT = kind("content"),
            DEBUG = kind("debug"), DEPTH = kind("depth"), DIRECTORY = kind("directory"), ELEMENT = kind("element"),
            ENCAPSULATE = kind("encapsulate"), EQ = kind("="), EXISTS = kind("exists"), EXPRESSION = kind("expression"),
            EXTENSION = kind("extension"), FILE = kind("file"), FILTER = kind("filter"), FORMAT = kind("format"),
            GROUP = kind("group"), GT = kind(">"), GE = kind(">="), IGNORE = kind("ignore"), INHERIT = kind("inherit"),
            KEEP = kind("keep"), LBRACE = kind("{"), LEVEL = kind("level"), LICENCES = kind("licences"),
            LINE = kind("line"), LINES = kind("lines"), LITERAL = kind("literal"), LOGICAL = kind("logical"),
            LPAREN = kind("("), MATCH = kind("match"), LT = kind("<"), LE = kind("<="), METADATA = kind("metadata"), MOVE = kind("move"),
            NAME = kind("name"), NAMED = kind("named"), NAMESPACE = kind("namespace"), NO = kind("no"), NOT = kind("not"), ON = kind("on"),
            OPTIONAL = kind("optional"), OR = kind("or"), ORIGINAL = kind("original"), PATH = kind("path"),
            PROFILE = kind("profile"), RBRACE = kind("}"), REFERENCE = kind("reference"), REGEX = kind("regex"),
            RPAREN = kind(")"), SELF = kind("self"), SENSITIVE = kind("sensitive"), SERVICE = kind("service"),
            SHELL = kind("shell"), STARTING = kind("starting"), SUFFIX = kind("suffix"), SWITCH = kind("switch"),
            TEMPLATE = kind("template"), TEXT = kind("text"), TO = kind("to"), TRANSFORM = kind("transform"),
            TYPE = kind("type"), VALUE = kind("value"), XML = kind("xml"), YES = kind("yes");

    private static int kind(String image) {
        // Named kinds such as "<WHOLE_NUMBER>" are looked up as written; everything else is quoted
        // first, so "and" looks for "\"and\"". The length test keeps ">" (one character) in the
        // quoted branch, and "<", "<=" and ">=" do not end in ">".
        return ProfileTokenManager.kindOf(tokenImage, image.length() > 2 && image.endsWith(">") ? image : "\"" + image + "\"");
    }

    private final String source;
    private final ProfileTokenManager tokens;
    /**
     * The current token, not yet consumed; at() and take() look at it.
     */
    private Token2 token;
    /**
     * One token past the current one, filled only by peek() and null otherwise.
     */
    private Token2 next;

    /**
     * The token kinds tried at the current token; reset when a token is consumed.
     */
    private final TreeSet expected = new TreeSet();

    /**
     * Each negation and the construct it wraps. A negation hands compiling to what it wraps, so a
     * construct's actions are set on the wrapped construct.
     */
    private final Map negated = new IdentityHashMap();

    private ProfileCompiler(String source) {
        this.source = source;
        this.tokens = new ProfileTokenManager(new CharStream(new StringReader(source), 1, 1), tokenImage);
    }

    public static Profile compile(Reader in) throws ExSyntaxError, IOException {
        StringBuilder text = new StringBuilder();
        char[] buffer = new char[4096];
        for (int n; (n = in.read(buffer)) != -1;) {
            text.append(buffer, 0, n);
        }
        ProfileCompiler compiler = new ProfileCompiler(text.toString());
        // Primes the current token, since at() and take() inspect it rather than lexing.
        compiler.token = compiler.tokens.getNextToken();
        Profile profile = compiler.profile();
        // Anything after the top profile's closing brace fails here.
        compiler.take(EOF);
        return profile;
    }

    // Tokens -----------------------------------------------------------------------------------

    private boolean at(int kind) {
        // A failed check records its kind, so an error raised later at this token lists every
        // alternative tried.
        if (this.token.kind == kind) return true;
        this.expected.add(Integer.valueOf(kind));
        return false;
    }

    private Token2 advance() throws IOException {
        Token2 t = this.token;
        // Returns the consumed token; the new current token is the peeked one if peek() filled it,
        // otherwise it is freshly lexed.
        this.token = this.next != null ? this.next : this.tokens.getNextToken();
        this.next = null;
        // Clearing here limits the expected list to checks made at the new token.
        this.expected.clear();
        return t;
    }

    private boolean accept(int kind) throws IOException {
        if (!at(kind)) return false;
        advance();
        return true;
    }

    private Token2 take(int kind) throws ExSyntaxError, IOException {
        // A null detail makes error() report the kinds collected in expected, this one included.
        if (!at(kind)) throw error(this.token, null);
        return advance();
    }

    private int peek() throws IOException {
        // Only "ignore case" needs two tokens of look-ahead; the peeked token is held until
        // advance() moves onto it.
        if (this.next == null) this.next = this.tokens.getNextToken();
        return this.next.kind;
    }

    /**
     * A syntax error at token t: the line it stands on, its position, and the tokens that were
     * expected there.
     */
    private ExSyntaxError error(Token2 t, String detail) {
        String[] lines = this.source.split("\r\n|\r|\n", -1);
        // The line number is clamped to the last line; split with -1 keeps trailing empty lines.
        // Tabs then advance to the next multiple of 8.
        String line = lines[Math.min(t.beginLine, lines.length) - 1];
        StringBuilder expanded = new StringBuilder();
        for (int i = 0; i < line.length(); i++) {
            if (line.charAt(i) != '\t') expanded.append(line.charAt(i));
            else do expanded.append(' '); while (expanded.length() % 8 != 0);
        }
        Vector images = null;
        // With a detail, the message is that text and there is no expected list; without one, it
        // is "Encountered" plus the image of each recorded kind, in ascending kind order as the
        // TreeSet sorts them.
        if (detail == null) {
            detail = "Encountered " + (t.kind == EOF ? tokenImage[EOF] : "\"" + t.image + "\"");
            images = new Vector();
            for (Object k : this.expected) {
                images.add(tokenImage[((Integer) k).intValue()]);
            }
        }
        // The column is clamped to the expanded line's length, so it never points beyond the shown
        // text.
        return new ExSyntaxError(expanded.toString(), t.beginLine, Math.min(t.beginColumn, expanded.length()), images, detail);
    }

    private boolean atText() {
        // True at a quoted string or an identifier; when neither is there, both kinds are recorded
        // as expected.
        return at(STRING) | at(IDENTIFIER);
    }

    /**
     * A quoted string or a bare identifier. In a string, \" and \\ stand for " and \; any other
     * backslash stays as written, so regular expressions keep theirs.
     */
    private String text() throws ExSyntaxError, IOException {
        // An identifier is used as written.
        if (at(IDENTIFIER)) return advance().image;
        String image = take(STRING).image;
        // Strips the quotes and replaces only the two escapes: the image "a\"b\\c\d" becomes
        // a"b\c\d.
        return image.substring(1, image.length() - 1).replaceAll("\\\\([\"\\\\])", "$1");
    }

    private String regex() throws ExSyntaxError, IOException {
        // The token is saved before text() consumes it, so an invalid pattern is reported at its
        // own position.
        Token2 t = this.token;
        String regex = text();
        try {
            // Compiled only to check the syntax; the string itself is what gets stored.
            Pattern.compile(regex);
        } catch (PatternSyntaxException e) {
            throw error(t, "Invalid regular expression: " + e.getDescription());
        }
        return regex;
    }

    private int number() throws ExSyntaxError, IOException {
        Token2 t = take(NUMBER);
        try {
            return Integer.parseInt(t.image);
        } catch (NumberFormatException e) {
            // Digits beyond int range, such as 3000000000, become a syntax error at the number.
            throw error(t, "Number out of range: " + t.image);
        }
    }

    /**
     * "ignore case" gives false, "case sensitive" true; without either, names compare case
     * sensitively.
     */
    private boolean caseSensitive() throws ExSyntaxError, IOException {
        // Peeking first leaves an "ignore" that is not followed by "case" unconsumed.
        if (at(IGNORE) && peek() == CASE) {
            advance();
            advance();
            return false;
        }
        // "case" alone must be followed by "sensitive"; with neither clause nothing is consumed
        // and true is returned.
        if (accept(CASE)) take(SENSITIVE);
        return true;
    }

    // Profiles and constructs --------------------------------------------------------------------

    /**
     * profile NAME ["description"] { (profile | construct)* }
     */
    private Profile profile() throws ExSyntaxError, IOException {
        take(PROFILE);
        String name = text();
        // Only a quoted string counts as a description.
        String description = at(STRING) ? text() : null;
        take(LBRACE);
        // profiles stays null when no nested profile appears.
        List profiles = null;
        List constructs = new Vector();
        // Any token other than } or profile is handed to construct(), whose take(CONSTRUCT) then
        // fails listing }, profile and construct.
        while (!accept(RBRACE)) {
            if (at(PROFILE)) {
                if (profiles == null) profiles = new Vector();
                profiles.add(profile());
            } else {
                constructs.add(construct());
            }
        }
        return new Profile(name, description, profiles, constructs);
    }

    /**
     * construct [NAME] { statement* }: the construct is its match rule (all of several; any file or
     * folder for none), or with "switch to profile" the switch to that nested profile where the rules
     * hold. The other statements set its actions; "consume no" takes what it matches without
     * importing it.
     */
    private FileTask construct() throws ExSyntaxError, IOException {
        take(CONSTRUCT);
        // A construct opened directly with { has no name.
        String name = at(LBRACE) ? null : text();
        take(LBRACE);
        List rules = new Vector();
        String profile = null;
        // A scratch task that collects the option statements until the construct object is known;
        // only its fields are used.
        FileTask actions = new AcceptAllMatcher(null);
        // consume defaults to yes.
        actions.recursive = Boolean.TRUE;
        while (!accept(RBRACE)) {
            if (accept(MATCH)) {
                rules.add(match());
            } else if (accept(CONSUME)) {
                // "consume no" gives false; otherwise "yes" must follow.
                actions.recursive = Boolean.valueOf(!accept(NO));
                if (actions.recursive.booleanValue()) take(YES);
            } else if (accept(SWITCH)) {
                take(TO);
                take(PROFILE);
                profile = text();
            } else {
                // Every other token goes to option(), whose last branch requires "move", so an
                // unknown statement fails listing every statement keyword tried.
                option(actions);
            }
        }
        FileTask construct;
        // Choice order: a switch wraps all rules in a ProfileSwitchConstruct; no rules accepts
        // everything; one rule becomes the construct itself; several are ANDed by an
        // AllOfConstruct.
        if (profile != null) {
            ProfileSwitchConstruct s = new ProfileSwitchConstruct(name, rules, profile);
            s.rules = rules;
            construct = s;
        } else if (rules.isEmpty()) {
            construct = new AcceptAllMatcher(name);
        } else if (rules.size() == 1) {
            construct = (FileTask) rules.get(0);
        } else {
            construct = new AllOfConstruct(name, rules);
        }
        // Set after the choice because rules from match() are built without a name.
        construct.name = name;
        construct.recursive = actions.recursive;
        FileTask target = construct;
        // Example: "match not name x" yields a NegatedMatcher mapped to its NameMatcher; the loop
        // walks to the NameMatcher, sets consume on both, and the options below land on the
        // NameMatcher. "not not" follows both links.
        while (this.negated.containsKey(target)) {
            target = (FileTask) this.negated.get(target);
            target.recursive = actions.recursive;
        }
        // Options go only on the last task of the negation chain, or on the construct itself when
        // it is not a negation.
        target.label = actions.label;
        target.description = actions.description;
        target.depth = actions.depth;
        target.metadata = actions.metadata;
        target.consumer = actions.consumer;
        target.shape = actions.shape;
        target.outputDir = actions.outputDir;
        return construct;
    }

    private FileTask match() throws ExSyntaxError, IOException {
        // Full rule with "or" at the top, used by match statements, parentheses and group members.
        return joined(OR);
    }

    /**
     * joined(OR): and-terms joined by "or"; joined(AND), an and-term: unary terms joined by "and".
     */
    private FileTask joined(int op) throws ExSyntaxError, IOException {
        // The recursion binds "and" tighter than "or": "a or b and c" gives an AnyOfConstruct over
        // a and an AllOfConstruct of b and c.
        FileTask first = op == OR ? joined(AND) : unary();
        // A single term is returned as it is, with no one-element wrapper.
        if (!at(op)) return first;
        List terms = new Vector();
        terms.add(first);
        while (accept(op)) {
            terms.add(op == OR ? joined(AND) : unary());
        }
        return op == OR ? new AnyOfConstruct(null, terms) : new AllOfConstruct(null, terms);
    }

    private FileTask unary() throws ExSyntaxError, IOException {
        if (accept(NOT)) {
            FileTask inner = unary();
            FileTask not = new NegatedMatcher(inner);
            // Recorded so that construct() can pass the consume setting and options through to the
            // negated task.
            this.negated.put(not, inner);
            return not;
        }
        if (accept(LPAREN)) {
            FileTask inner = match();
            take(RPAREN);
            return inner;
        }
        if (accept(FILE)) {
            // "file" alone matches regular files; "file name ..." restricts a name test to files.
            return at(NAME) ? name(1) : new RegularFileMatcher(null);
        }
        if (accept(DIRECTORY)) {
            if (at(NAME)) return name(2);
            // "directory contains" takes one unary operand, so "directory contains a and b" means
            // (directory contains a) and b.
            if (accept(CONTAINS)) return new RecursiveSearchConstruct(null, unary());
            return new DirectoryMatcher(null);
        }
        // A bare name test accepts files and directories alike.
        if (at(NAME)) return name(3);
        if (at(EXTENSION) || at(SUFFIX)) {
            // "suffix" sets the literal flag; "extension" does not.
            boolean literal = advance().kind == SUFFIX;
            String suffix = text();
            return new NameSuffixConstruct(null, suffix, literal, caseSensitive());
        }
        if (accept(DEPTH)) {
            // Codes 1 to 5 stand for =, >, >=, <, <=; with none, each failed accept recorded its
            // kind, so the error lists all five.
            int operator = accept(EQ) ? 1 : accept(GT) ? 2 : accept(GE) ? 3 : accept(LT) ? 4 : accept(LE) ? 5 : 0;
            if (operator == 0) throw error(this.token, null);
            return new SizeCompareConstruct(null, number(), operator);
        }
        if (accept(CONTENT)) {
            take(CONTAINS);
            byte[] pattern;
            if (at(HEXSTRING)) {
                // Drops the token's first two characters; an odd digit count gets a leading zero,
                // so the digits ABC become 0ABC, giving bytes 0x0A and 0xBC.
                String hex = advance().image.substring(2);
                hex = hex.length() % 2 == 0 ? hex : "0" + hex;
                pattern = new byte[hex.length() / 2];
                for (int i = 0; i < pattern.length; i++) {
                    pattern[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
                }
            } else {
                // A text pattern is matched as its UTF-8 bytes.
                pattern = text().getBytes("UTF-8");
            }
            // With no position clause the offset is 0 and the limit Long.MAX_VALUE; "at N" sets
            // the offset and marks the limit -1; "between A and B" sets both, with an optional
            // "bytes".
            long offset = 0, limit = Long.MAX_VALUE;
            if (accept(AT)) {
                offset = number();
                limit = -1;
            } else if (accept(BETWEEN)) {
                offset = number();
                take(AND);
                limit = number();
                accept(BYTES);
            }
            return new ContentMatchConstruct(null, pattern, offset, limit);
        }
        if (accept(XML)) {
            take(PATH);
            String path = text();
            take(EXISTS);
            return new XmlPathExists(null, path);
        }
        if (accept(REFERENCE)) {
            return new LazyMatcher(null, text());
        }
        if (accept(GROUP)) {
            boolean byName = false;
            String key = null;
            if (accept(ON)) {
                take(NAME);
                byName = true;
                // A key pattern is possible only after "on name regex", and it is checked as a
                // regular expression.
                if (accept(REGEX)) key = regex();
            }
            boolean caseSensitive = caseSensitive();
            String output = accept(AS) ? text() : null;
            take(LBRACE);
            List filters = new Vector();
            do {
                // The do loop requires at least one rule; "optional" clears the enabled flag of
                // that rule only.
                boolean optional = accept(OPTIONAL);
                FileTask filter = match();
                filter.enabled = !optional;
                filters.add(filter);
            } while (!accept(RBRACE));
            return new NameGroupMatcher(null, filters, byName, caseSensitive, key, output);
        }
        // Any other token fails listing every kind tried at it.
        throw error(this.token, null);
    }

    /**
     * A name test; type 1 takes only files, 2 only directories, 3 either.
     */
    private FileTask name(int type) throws ExSyntaxError, IOException {
        take(NAME);
        if (accept(REGEX)) {
            // The regex is checked before use; ignoreCase is the opposite of the case clause's
            // result.
            RegexNameMatcher m = new RegexNameMatcher(null, type, regex());
            m.ignoreCase = !caseSensitive();
            return m;
        }
        NameMatcher m = new NameMatcher(null, type, text());
        m.ignoreCase = !caseSensitive();
        return m;
    }

    // Options ------------------------------------------------------------------------------------

    private void option(FileTask construct) throws ExSyntaxError, IOException {
        // Each option overwrites its field on the scratch task, so a repeated statement keeps its
        // last value.
        if (accept(METADATA)) {
            construct.metadata = metadata();
        } else if (accept(ARCHIVE)) {
            // "archive" without "level" gives depth 0; the brace block is optional and shape stays
            // unset without it.
            construct.depth = accept(LEVEL) ? number() : 0;
            if (accept(LBRACE)) {
                ArchiveXmlWriter shape = new ArchiveXmlWriter();
                while (!accept(RBRACE)) {
                    if (accept(NAMESPACE)) {
                        shape.namespace = text();
                    } else if (accept(FILTER)) {
                        boolean suffix = accept(SUFFIX);
                        // "filter" must be followed by "suffix" or "expression"; the "type" part
                        // is optional.
                        if (!suffix) take(EXPRESSION);
                        FilterSpec filter = new FilterSpec(text(), accept(TYPE) ? text() : null);
                        // Filters accumulate in two lists, each created on its first entry.
                        if (suffix) shape.filterSuffixes = add(shape.filterSuffixes, filter);
                        else shape.filterExpressions = add(shape.filterExpressions, filter);
                    } else if (accept(TEMPLATE)) {
                        shape.template = text();
                    } else {
                        // Any other token inside the block must start "inherit licences".
                        take(INHERIT);
                        take(LICENCES);
                        shape.inheritLicences = true;
                    }
                }
                construct.shape = shape;
            }
        } else if (accept(CONSUMER)) {
            take(SERVICE);
            String service = text();
            List additions = null;
            if (accept(ARGUMENTS)) {
                take(LBRACE);
                while (!accept(RBRACE)) {
                    take(ADD);
                    String variable = text();
                    take(TO);
                    String target = text();
                    // Without an "as" clause the addition is ELEMENT.
                    ConsumerService.Addition.As as = ConsumerService.Addition.As.ELEMENT;
                    if (accept(AS)) {
                        as = accept(ELEMENT) ? as : accept(VALUE) ? ConsumerService.Addition.As.VALUE : null;
                        if (as == null) {
                            take(XML);
                            as = ConsumerService.Addition.As.XML;
                        }
                    }
                    String alias = accept(NAMED) ? text() : null;
                    // additions stays null without an arguments block.
                    additions = add(additions, new ConsumerService.Addition(variable, target, alias, as));
                }
            }
            construct.consumer = new ConsumerService(service, null, additions);
        } else if (accept(LOGICAL)) {
            construct.label = text();
        } else if (accept(ENCAPSULATE)) {
            take(AS);
            construct.description = text();
        } else {
            // The last branch requires "move to", so any other token fails listing every statement
            // keyword tried.
            take(MOVE);
            take(TO);
            construct.outputDir = new OutputRoot(text());
        }
    }

    /**
     * Creates the list on the first add and returns it, so callers must keep the returned list.
     */
    private static List add(List list, Object item) {
        if (list == null) list = new ArrayList();
        list.add(item);
        return list;
    }

    private ConstructMetadata metadata() throws ExSyntaxError, IOException {
        ConstructMetadata metadata = new ConstructMetadata();
        // A metadata block enables metadata even when it is empty.
        metadata.enabled = true;
        take(LBRACE);
        List searchers = null;
        boolean debug = false;
        while (!accept(RBRACE)) {
            if (accept(DEBUG)) {
                debug = true;
            } else if (at(NAME) || at(PATH)) {
                // Name and path entries share one grammar; the flag records which keyword began
                // it.
                boolean path = advance().kind == PATH;
                take(REGEX);
                String regex = regex();
                take(TEMPLATE);
                String template = text();
                MetadataFormatParserFactory.Format format = format();
                boolean caseSensitive = caseSensitive();
                MetadataSearchList list = new MetadataSearchList();
                // Each such entry gets its own MetadataSearchList holding one extractor; it is
                // required unless "optional" follows, which is read after format and case because
                // arguments evaluate left to right.
                list.filters = add(null, new MetadataExtractor(regex, template, format, caseSensitive, !accept(OPTIONAL), path));
                metadata.addItem(list);
            } else if (accept(LITERAL)) {
                String literal = text();
                metadata.addItem(new MetadataFormatSearch(literal, format(), true));
            } else if (accept(TRANSFORM)) {
                String xslt = text();
                take(ON);
                List paths = new ArrayList();
                do {
                    // At least one path is read, and more are taken while strings or identifiers
                    // follow.
                    paths.add(text());
                } while (atText());
                XmlRule rule = new XmlRule(paths, xslt);
                if (accept(KEEP)) {
                    take(ORIGINAL);
                    rule.keepOriginal = true;
                }
                // Transforms accumulate on history in the order written.
                metadata.history = add(metadata.history, rule);
            } else {
                // Anything else must be a searcher, which requires "self" or "file".
                searchers = add(searchers, searcher());
            }
        }
        // All searchers go into one SearchList added after every other item, whatever their
        // positions; a "debug" anywhere in the block sets its verbose flag.
        if (searchers != null) {
            SearchList list = new SearchList();
            list.verbose = debug;
            for (Object searcher : searchers) {
                list.add((FileConverter) searcher);
            }
            metadata.addItem(list);
        }
        return metadata;
    }

    private MetadataFormatParserFactory.Format format() throws ExSyntaxError, IOException {
        // Without a format clause the format is XML; after "format", either "shell" or "xml" must
        // follow.
        if (!accept(FORMAT)) return MetadataFormatParserFactory.Format.XML;
        if (accept(SHELL)) return MetadataFormatParserFactory.Format.SHELL;
        take(XML);
        return MetadataFormatParserFactory.Format.XML;
    }

    /**
     * A search for the files whose XML (or text lines) becomes metadata: the imported file itself,
     * or files found by name, name pattern, extension or relative path.
     */
    private FileConverter searcher() throws ExSyntaxError, IOException {
        // form is 0 for self, 1 for file name, 2 for file extension, 3 for file path.
        int form;
        String value = null;
        boolean regex = false;
        if (accept(SELF)) {
            form = 0;
        } else {
            take(FILE);
            if (accept(NAME)) {
                form = 1;
                regex = accept(REGEX);
            } else if (accept(EXTENSION)) {
                form = 2;
            } else {
                take(PATH);
                form = 3;
                regex = accept(REGEX);
            }
            // Only the name and path forms can take "regex", and only then is the value checked as
            // a pattern.
            value = regex ? regex() : text();
        }
        String from = null;
        int depth = 0;
        boolean caseSensitive = true;
        FileLineReader reader = null;
        // Clauses may come in any order; a repeated clause overwrites the earlier value.
        for (;;) {
            if (accept(STARTING)) {
                take(AT);
                from = text();
            } else if (accept(DEPTH)) {
                depth = number();
            } else if (at(CASE) || at(IGNORE) && peek() == CASE) {
                caseSensitive = caseSensitive();
            } else if (accept(AS)) {
                take(TEXT);
                String root = accept(ELEMENT) ? text() : null;
                // Without a count, every line is read; "N lines" or "N line" limits reading to N
                // lines.
                long lines = Long.MAX_VALUE;
                if (at(NUMBER)) {
                    lines = number();
                    if (!accept(LINES)) take(LINE);
                }
                reader = new FileLineReader(root, lines);
            } else {
                break;
            }
        }
        // reader stays null unless an "as text" clause was given.
        switch (form) {
            case 0:
                return new ExactFileMatcher(true, reader);
            case 1:
                return regex ? new NamePatternMatcher(value, caseSensitive, depth, from, true, reader)
                        : new FileNameMatcher(value, caseSensitive, depth, from, true, reader);
            case 2:
                // An extension is never a pattern, so false is passed.
                return new ExtensionMatcher(value, false, caseSensitive, depth, from, true, reader);
            default:
                // The path form passes the regex flag on, covering both plain and pattern paths.
                return new RegexPathMatcher(value, regex, caseSensitive, depth, from, true, reader);
        }
    }
}
