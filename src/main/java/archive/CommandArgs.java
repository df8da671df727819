package archive;

import arc.mf.aterm.ExInvalidArgument;

import java.io.File;
import java.util.Map;

/** Holds parsed command options and values. */
public final class CommandArgs {
	
	//*****************************************************************************************************************
	//** constructono*****************************************************************************************************************

	public CommandArgs(Map options, String[] values) {
		options_ = options;
		this.values = values;
	}
	
	//*****************************************************************************************************************
	//** members*****************************************************************************************************************

	/** Return number of values. */
	public final int size() {
		// Null values count as zero.
		if(values == null) {
			return 0;
		}
		return values.length;
	}

	/** Return first value. */
	public final String firstValue(int i, String dflt) {
		// The index parameter is not used; with no values dflt is returned.
		if(0 < size()) {
			return values[0];
		}
		return dflt;
	}

	/** Get value as File. */
	public final File getFile(int i) {
		// Index i must be in range; an out-of-range index throws from the array, not
		// ExInvalidArgument.
		String n = values[i];
		File f = new File(n);
		// Only a regular file passes; a directory or missing path is reported as not found.
		if(!f.isFile()) {
			throw new ExInvalidArgument(String.format("File '%s' could not be found.",
					n));
		}
		return f;
	}	
	
	/** Return the option's value, or null if the option was not given. */
	public final String getOption(String key) {
		// Keys are compared exactly, so callers must pass the lowercased name without the dash.
		String v = (String) options_.get(key);
		if(v == null) {
			return null;
		}
		return v;
	}
	
	/** Provide default value for missing '-c <true|false>' option in command line arguments array. */
	public final boolean getBoolean(String option, boolean dflt) {
		String s = (String) options_.get(option);
		if(s == null) {
			return dflt;
		}
		// Matching ignores case: "TRUE" and "False" are accepted; any other text throws.
		String ls = s.toLowerCase();
		if("true".equals(ls)) {
			return true;
		}
		else if("false".equals(ls)) {
			return false;
		} else {
			throw new ExInvalidArgument(String.format("Invalid boolean value '%s'.", s));

		}
	}
	
	/** Options (maybe empty).
	 * Key is the option name, value is the option's value.
	 * F.i. for given input "-c file.txt hello"  options is {(c, file.txt)} and value is {hello}
	 * Options are always lowercased at input time.
	 */
	private final Map options_;
	/** Values (maybe empty). */
	final String[] values;

}
