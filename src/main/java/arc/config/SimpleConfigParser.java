package arc.config;

import archive.IdentityValueResolver;
import archive.LookupValueResolver;
import archive.IntRangeParser;
import archive.ConfigValueParser;
import archive.SettingsMap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Simple configuration parser.
 */

public final class SimpleConfigParser
{
    /**
     * Default value type, used when no type is given.
     */

    public static final ConfigValueParser STRING_TYPE
	= new IdentityValueResolver();

    public static final ConfigValueParser OBJECT_TYPE
	= new LookupValueResolver();

    static {
	new IntRangeParser(Integer.MIN_VALUE, Integer.MAX_VALUE);
	new IntRangeParser(0, Integer.MAX_VALUE);
    }

    /**
     * Strictly positive Integer within possible bounds.
     */

    public static final ConfigValueParser POSITIVE_INT_TYPE
	= new IntRangeParser(1, Integer.MAX_VALUE);

    /**
     * Keys are kept sorted, so the "expected one of" message lists them in alphabetical order.
     */
    private Map declaredTypes = new TreeMap();
    private Set mandatoryKeys = new TreeSet();

    /**
     * Add a new entry to be recognized by the parser.
     * @param key key for the property, e.g. a string "cycle.length"
     */

    public final void declare(String key)
    {
	declareWithType(key, STRING_TYPE);
    }

    /**
     * Add a new entry to be recognized by the parser.
     * @param key key for the property, e.g. a string "cycle.length"
     * @param req requirement; e.g. MANDATORY
     */

    public final void
	declareWithRequirement(String key, SimpleConfigParser.Requirement req)
    {
	declareWithTypeAndRequirement(key, STRING_TYPE, req);
    }

    /**
     * Add a new entry to be recognized by the parser.
     * @param key key for the property, e.g. a string "cycle.length"
     * @param type the value must correspond to this type
     */

    public final void
	declareWithType(String key,
			ConfigValueParser type)
    {
	declareWithTypeAndRequirement(key, type, SimpleConfigParser.Requirement.OPTIONAL);
    }

    /**
     * Add a new entry to be recognized by the parser.
     * @param key key for the property, e.g. a string "cycle.length"
     * @param type the value must correspond to this type
     * @param req requirement; e.g. MANDATORY
     */

    public final void
	declareWithTypeAndRequirement(String key,
				      ConfigValueParser type,
				      SimpleConfigParser.Requirement req)
    {
	// Declaring a key twice is a programming error, so it fails fast rather than silently
	// replacing the type.
	if (declaredTypes.containsKey(key)) {
	    throw new AssertionError(
		"Configurate key already declared: " + key);
	}
	declaredTypes.put(key, type);
	// Only MANDATORY needs recording; OPTIONAL keys are simply absent from mandatoryKeys.
	switch (req) {
	case MANDATORY:
	    mandatoryKeys.add(key);
	}
    }

    /**
     * Parse a file.
     * @param f file to parse
     */

    public final SettingsMap parseFile(File f)
	throws IOException
    {
	FileInputStream in = new FileInputStream(f);
	// The stream is closed even when parsing throws, and the parse failure is what propagates.
	try {
	    return parseStream(in);
	} finally {
	    in.close();
	}
    }

    // Lines are <key>=<value>; lines starting with '#' and empty lines are skipped.
    private SettingsMap parseStream(InputStream in)
    {
	try {
	    Map resolved = new TreeMap();
	    int lineNo = 1;
	    BufferedReader reader = new BufferedReader(
		new InputStreamReader(in));
	    // The loop advances lineNo but not the line itself; every branch that continues must read
	    // the next line first.
	    for (String line = reader.readLine();
		 line != null;
		 lineNo++) {
		// Only a '#' in the first column marks a comment; a line with leading spaces before '#' is
		// parsed as a setting.
		if (line.startsWith("#")) {
		    line = reader.readLine();
		    continue;
		}
		// A line of only spaces is not empty, so it reaches the '=' check and fails there.
		if (line.length() == 0) {
		    line = reader.readLine();
		    continue;
		}
		int sepPos;
		if ((sepPos = line.indexOf('=')) == -1) {
		    throw new Exception(
			"Configuration error: line " + lineNo
			+ ": parse error: <key>=<value>, found: " + line);
		}
		// The key is split at the first '=', so a value may itself contain '='; e.g. "a = b=c"
		// gives key "a", value "b=c".
		String k = line.substring(0, sepPos).trim();
		// The value is not trimmed, so leading and trailing spaces reach the type's parser.
		String v = line.substring(sepPos +1);
		ConfigValueParser type;
		if ((type = (ConfigValueParser) declaredTypes.get(k)) == null) {
		    throw new Exception(
			"Unexpected configuration: expected one of: "
			+ "[" + declaredTypes.keySet() + "]"
			+ ", found: "
			+ k);
		}
		// A key repeated in the file keeps its last value.
		resolved.put(k, type.parse(k, v));
		line = reader.readLine();
	    }
	    // Mandatory keys are checked only after the whole input has been read, so the missing key,
	    // not a later line, is reported.
	    for (Iterator mki = mandatoryKeys.iterator(); mki.hasNext(); ) {
		Object key = mki.next();
		if (!resolved.containsKey(key)) {
		    throw new Exception(
			"Missing manadatory configuration key: "
			+ key);
		}
	    }
	    return new SettingsMap(resolved);
	} catch (Throwable t) {
	    // Every failure, checked or not, leaves this method undeclared, so callers of parseFile
	    // can get exceptions beyond IOException.
	    throw sneakyThrow(t);
	}
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t)
	throws T
    {
	throw (T) t;
    }

    /**
     * Configuration attribute requirement.
     */

    public enum Requirement
    {
        /**
         * Mandatory configuration setting.
         */

        MANDATORY,

        /**
         * Optional configuration setting.
         */

        OPTIONAL
        ;
    }
}
