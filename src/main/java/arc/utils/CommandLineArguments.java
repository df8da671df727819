package arc.utils;

import archive.Evaluator;
import archive.IntParser;
import archive.LongParser;
import archive.NamePair;
import archive.NamePairFirstMapper;
import archive.ParsedEntryNameMapper;
import archive.ParsedEntry;
import archive.Util;
import archive.ValueType;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Parses and stores command line arguments.
 * <p>Expected arguments are declared via a number of <code>addArgument</code> declarations.
 * <p>Switches are declared via <code>addSwitch</code> declarations. If a switch is encountered on the command line, it can be tested for.
 * <p>Options are declared via <code>addOption</code> declarations. Each option expects to be followed by a value, the type of the value is specified at the declaration time.
 */
public final class CommandLineArguments {


//* vars ---------------------------------------------------------------------------

    /** Optional help switch. If specified on the command line, there is no need for the caller to verify arguments. */
    private String helpSwitch;

    /** Usage text that will be printed out. */
    public String usage;


    /** Declared switches. The key is the name, the value is the descriptor (used for printing). */
    private Map switches;

    /** Declared options. */
    private List options;

    /** Declared arguments. */
    private List argumentSpecs;

    /** Minimum number of args expected. */
    private int minArguments;

    /** Maximum number of args expected. */
    private int maxArguments;


    /** Switches encountered. Contains Strings, with the switch name. */
    private Set presentSwitches;

    /** Options encountered, in the order found. Contains NamePairs, with the option name/value. */
    private List parsedOptions;

    /** Position arguments. Contains strings. */
    public List positionalArguments;


//* settings -----------------------------------------------------------------------

    public final void setHelpSwitch(String name, String description) {

        // Recorded so parse can skip validation when this switch is present.
        helpSwitch = name;

        addSwitch(name, description);

    }

    public final void addSwitch(String name, String description) {

        if (switches == null) switches = new TreeMap();

        // Names are shared between switches and options; a clash in either direction is a
        // declaration error, raised as AssertionError.
        if (switches.containsKey(name)) {

            throw new AssertionError("Switch " + name + " has already been declared");

        }

        if (findOption(name) != null) {

            throw new AssertionError("Switch " + name + " has already been declared as an option");

        }

        switches.put(name, description);

    }

    public final void addOption(String name, ValueType type, String description) {

        addOption(name, type, description, false);

    }

    /**
     * A positive flag (via flagAsInt) marks the option mandatory, checked at the end of parse and
     * shown in the usage.
     */
    public final void addOption(String name, ValueType type, String value, boolean flag) {

        if (findOption(name) != null) throw new AssertionError("Option " + name + " has already been declared");

        if (switches != null && switches.containsKey(name)) {

            throw new AssertionError("Option " + name + " has already been declared as a switch");

        }

        if (options == null) options = new ArrayList();

        options.add(new ParsedEntry(name, type, value, flag));

    }

    private ParsedEntry findOption(String name) {

        if (options == null) return null;

        for (ParsedEntry opt : (List<ParsedEntry>) options) {

            if (opt.name.equals(name)) return opt;

        }

        return null;
    }

    public final void addArgument(String name, String description) {

        // Each declared argument raises both bounds to the count so far, so a later
        // setArgumentCount overrides them and calling it first has no lasting effect.
        argumentSpecs = Util.append(argumentSpecs, new NamePair(name, description));

        minArguments = argumentSpecs.size();

        maxArguments = minArguments;

    }

    /** Specifies an 'any' or 'range' number of expected arguments. */
    public final void setArgumentCount(int min, int max) {

        minArguments = min;
        maxArguments = max;

    }

//* functionality ------------------------------------------------------------------

    /**
     * Parses the command line arguments.
     * Extracts switches. Extracts key/value pairs. Everything else is assumed to be
     * a positional argument.
     *
     * @throws CommandLineArguments.ExSyntax if the command line arguments cannot be processed.
     */
    public final void parse(String[] args) {

        try {

            String arg, option;
            ValueType valueType;

            for (int i = 0; args != null && i < args.length; i++) {

                // Anything starting with a dash is a switch or option, so a value like a negative
                // number can only be passed as an option value.
                if ((arg = args[i]).startsWith("-")) {

                    option = args[i];
                    if (option.startsWith("-")) {

                        // A lone dash is rejected.
                        if (option.length() == 1) {

                            throw new CommandLineArguments.ExSyntax("Invalid/empty switch or option: " + option);

                        }
                        else {

                            // The leading dash is stripped before lookup, so names are declared
                            // without it.
                            option = option.substring(1);

                        }

                    }

                    if (switches != null && switches.containsKey(option)) {

                        if (presentSwitches == null) presentSwitches = new TreeSet();

                        presentSwitches.add(option);

                    }
                    else {

                        ParsedEntry entry = findOption(option);
                        if (entry == null) {

                            // Passed through rethrow below, so it reaches the caller as
                            // ExSyntax.
                            throw new CommandLineArguments.ExSyntax("Unexpected switch or option: " + option);

                        }

                        // do we have a value

                        if (++i >= args.length) {

                            // The option consumed the next element as its value, advancing the
                            // loop index.
                            throw new CommandLineArguments.ExSyntax("Option " + option + " is missing a value");

                        }

                        // do we have a valid value

                        valueType = entry.type;
                        arg = args[i];
                        if (!valueType.isValid(arg)) {

                            throw new CommandLineArguments.ExSyntax("Option " + option + " is not valid. Found " + arg + ", when expected " + valueType.describe());

                        }

                        // save the real value

                        if (parsedOptions == null) parsedOptions = new ArrayList(options.size());

                        // A repeated option is stored again; lookups return the first occurrence.
                        parsedOptions.add(new NamePair(option, arg));

                    }

                }
                else {

                    positionalArguments = Util.append(positionalArguments, arg);

                }

            }

            // no validation if the help switch is set
            if (helpSwitch != null && hasSwitch(helpSwitch)) {

                // Help skips the mandatory option check; argument counts are only checked in
                // getArgument.
                return;

            }

            // validation - must have values for any entry that requires it
            if (options != null) {

                for (ParsedEntry entry : (List<ParsedEntry>) options) {

                    if (entry.flagAsInt() > 0) {

                        if (!hasOptionValue(entry.name)) {

                            throw new CommandLineArguments.ExSyntax("Option '" + entry.name + "' must have a specified value");

                        }

                    }

                }

            }

        } catch (Throwable thrown) {

            // Rethrows the original checked or unchecked throwable unwrapped, without declaring
            // it.
            throw rethrow(thrown);

        }

    }

//* access to results --------------------------------------------------------------

    public final boolean hasSwitch(String name) {

        // False on no switches seen or a null name.
        return Util.isEmpty(presentSwitches) || name == null ? false : presentSwitches.contains(name);
    }

    public final boolean hasOptionValue(String name) {

        if (Util.isEmpty(parsedOptions)) return false;

        for (NamePair pair : (List<NamePair>) parsedOptions) {

            if (pair.first.equals(name)) return true;

        }

        return false;
    }

    public final String getOption(String name) {

        return getOption(name, null);
    }

    public final String getOption(String name, String defaultValue) {

        if (Util.isEmpty(parsedOptions)) return defaultValue;

        for (NamePair pair : (List<NamePair>) parsedOptions) {

            if (pair.first.equals(name)) return pair.second;

        }

        return defaultValue;
    }

    public final Integer getInteger(String name, Integer defaultValue) {

        String value = getOption(name, null);

        return value == null ? defaultValue : (Integer) IntParser.INTEGER.parse(value);
    }

    public final Long getLong(String name, Long defaultValue) {

        String value = getOption(name, null);

        return value == null ? defaultValue : (Long) LongParser.INSTANCE.parse(value);
    }

    public final String getArgument(int n) throws CommandLineArguments.ExSyntax {

        // Argument count is validated on every access, so any call fails when the command line has
        // too few or too many, regardless of n.
        if (Util.size(positionalArguments) < minArguments) {

            throw new CommandLineArguments.ExSyntax("Too few arguments. Expected " + minArguments + ", but found " + Util.size(positionalArguments));

        }

        if (Util.size(positionalArguments) > maxArguments) {

            throw new CommandLineArguments.ExSyntax("Too many arguments. Expected at most " + maxArguments + ", but found " + Util.size(positionalArguments));

        }

        if (!(n < Util.size(positionalArguments))) throw new ArrayIndexOutOfBoundsException("Attempt to retrieve argument " + n + ", when there are only: " + Util.size(positionalArguments));

        return (String)positionalArguments.get(n);

    }

//* print --------------------------------------------------------------------------

    /** Displays the usage for this command. */
    public final void printUsage(String name, PrintStream out) {

        out.print("Usage: " + name);

        // first line
        if (switches != null) {

            for (String swi : (Set<String>) switches.keySet()) out.print(" [-" + swi + "]");

        }

        if (options != null) {

            for (ParsedEntry opt : (List<ParsedEntry>) options) out.print(" [-" + opt.name + " <" + opt.type.getTypeName() + ">]");

        }

        int argumentCount = Util.size(argumentSpecs);

        if (argumentCount > 0) {

            for (int i = 0; i < argumentCount; i++) {

                NamePair pair = (NamePair) argumentSpecs.get(i);

                // Marks as optional only indices above minArguments; with min 1 and three specs,
                // the second is still printed as required.
                if (i > minArguments) out.print(" [" + pair.first + "]");
                else                  out.print(" "  +  pair.first);

            }

        }

        // Signals extra allowed arguments, e.g. two specs with max 5 print "... (5)".
        if (argumentCount < maxArguments) out.print(" ... (" + maxArguments + ")");

        out.println();

        // more
        if (usage != null) {

            out.println();
            out.println("   " + usage);
            out.println();

        }

        if (switches != null && !switches.isEmpty()) {

            out.println();
            out.println("  Switches:");
            out.println();

            int m = maxLength(switches.keySet());

            Map.Entry entry;
            String option, desc;
            for (Iterator it = switches.entrySet().iterator(); it.hasNext(); ) {

                entry = (Map.Entry)it.next();

                // Pads to the longest name plus 7, covering the 5-character indent and dash with
                // room to spare, so descriptions line up.
                option = Util.padRight("    -" + (String)entry.getKey(), m + 7, " ");

                desc = (String)entry.getValue();

                out.println(option + " - " + desc);

            }

        }

        if (Util.isNotEmpty((Collection) options)) {

            out.println();
            out.println("  Options:");
            out.println();

            Collection sb = Util.map((Collection) options, (Evaluator) new ParsedEntryNameMapper(this));
            int m = maxLength(sb);

            for (ParsedEntry opt : (List<ParsedEntry>) options) {

                String option = Util.padRight("    -" + opt.name, m + 7, " ");

                // Flag 0 is optional; any other value is reported as mandatory.
                String p = opt.flagAsInt() == 0 ? "optional" : "mandatory";

                String desc = opt.value == null ? "" : opt.value;

                out.println(option + "[" + p + "] - " + desc + ". " + opt.type.describe());

            }

        }

        if (Util.isNotEmpty((Collection) argumentSpecs)) {

            out.println();
            out.println("  Arguments:");
            out.println();

            String arg;
            Collection sb = Util.map((Collection) argumentSpecs, (Evaluator) new NamePairFirstMapper(this));
            int m = maxLength(sb);

            NamePair arp;
            for (Iterator it = argumentSpecs.iterator(); it.hasNext(); ) {

                arp = (NamePair) it.next();

                arg = Util.padRight("     " + arp.first, m + 7, " ");

                out.println(arg + " - " + arp.second);

            }

        }

    }

    /**
     * Expects only Strings; returns 0 for an empty collection.
     */
    private static int maxLength(Collection sb) {

        int max = 0;
        String str;

        for (Iterator it = sb.iterator(); it.hasNext(); ) if ((str = (String) it.next()).length() > max) {

            max = str.length();

        }

        return max;
    }

    /** Rethrows any throwable without declaring it. */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {

        throw (T) thrown;
    }

    /**
     * Extends Throwable directly, so it is neither an Exception nor an Error and escapes
     * catch(Exception) handlers.
     */
    public static class ExSyntax extends Throwable {

        public ExSyntax(String message) {
            super(message);
        }

    }
}
