/*
 * Parses a command's argument tokens against a spec of allowed value counts and option names.
 * parse reads leading "-name value" pairs into a map keyed by the lowercased name without its
 * dash, treats the remaining tokens as values, checks their count through Util.checkArgs, then
 * rejects any option name not in the spec's list, and returns a CommandArgs holding the options
 * and values together.
 */
package archive;

import arc.mf.aterm.ExInvalidArgument;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class CommandSpec {

	//*****************************************************************************************************************
	//** constructono*****************************************************************************************************************

	public CommandSpec(String name, int minArgs, int maxArgs, List options)
	{	
		name_ = name;
		minArgs_ = minArgs;
		maxArgs_ = maxArgs;
		valid_options_ = options;
	}
	
	public CommandSpec(String name, int minArgs, int maxArgs)
	{
		// With an empty option list, a spec built here rejects as unknown every option that parse
		// meets.
		this(name, minArgs, Integer.MAX_VALUE, Collections.emptyList());
	}
	
	//*****************************************************************************************************************
	//** members*****************************************************************************************************************
	/** Parse command arguments. Incomming array contains options and values e.g.
	 * args = {"-sid", "x", "y.txt", "cvs"}.
	 * @return CommandArgs holding the properly sliced arrays (here: new String[] {"y.txt", "cvs"}).
	 */
	public final CommandArgs parse(String[] args)
	{
		// A null array is still checked by Util.checkArgs as it is and, if that passes, answered
		// with the shared empty instance instead of a new object.
		if(args == null)
		{
			//quick path for 0 args
			Util.checkArgs(name_, args, minArgs_, maxArgs_);
			return EMPTY_ARGS;
		}
		
		Map<String, String> options = new HashMap<String, String>();
		int i = 0;
		for(; i< args.length; )
		{
			// Options are read only before the first token not starting with '-'; from there on
			// every token is a value, even one that starts with '-'.
			if(args[i].charAt(0) != '-')
				break;
			String key = args[i++];
			if(key.length() == 1)
				throw new ExInvalidArgument(String.format("'-' must be followed by the option name "
														+ "for command '%s'.", name_));
			if(i>=args.length)
				throw new ExInvalidArgument(String.format("Option '%s' requires a value for command '%s'.",
															key,
															name_));
			// The following token is taken as the value without any check, so {"-a", "-b", "x"}
			// gives options {a=-b} and values {"x"}; a repeated option keeps its last value
			// because put overwrites.
			options.put(key.substring(1).toLowerCase(), args[i++]);
		}
		
		String[] values = Util.subArray(args, i, args.length);
		Util.checkArgs(name_, values, minArgs_, maxArgs_);
		
		// This runs after the count check, so a wrong number of values is reported before unknown
		// options; names in the list must be lowercase to match the stored keys.
		Set<String> invalid_options = new HashSet<String>(options.keySet());
		invalid_options.removeAll(valid_options_);
		if(!invalid_options.isEmpty())
			throw new ExInvalidArgument(String.format("Unknown option(s) '%s' for command '%s'",
		                                    	                invalid_options,
		                                    	                name_));
		
		return new CommandArgs(options, values);
	}
	private final static CommandArgs EMPTY_ARGS = new CommandArgs(Collections.emptyMap(), new String[0]);
	
	private final String name_;
	private final int minArgs_;
	private final int maxArgs_;
	private final List valid_options_;
}
