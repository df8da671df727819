/*
 * Holds a named value plus an optional compiled regex. pattern stays null when regexPattern is
 * empty. Otherwise it is compiled once here, case-insensitively if ignoreCase is set.
 */
package archive;

import java.util.regex.Pattern;

public final class NamedPattern
{
	public String name;
	
	public String value;
	
	public boolean ignoreCase;
	
	public Pattern pattern;
	
	
	public NamedPattern(String name, String value, boolean ignoreCase, String regexPattern)
	{
		this.name = name;
		this.value = value;
		this.ignoreCase = ignoreCase;
		
		if (Util.isEmpty(regexPattern) == false)
		{
			// An invalid expression makes Pattern.compile throw PatternSyntaxException, so
			// construction fails.
			pattern = Pattern.compile(regexPattern, (this.ignoreCase == true) ? Pattern.CASE_INSENSITIVE : 0);
		}
	}
}
