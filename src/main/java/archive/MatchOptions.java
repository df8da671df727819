/*
 * Four public boolean options, all false by default; WordSplitter keeps one shared instance.
 */
package archive;

public final class MatchOptions
{
	public boolean optionFlagA = false;
	
	public boolean optionFlagB = false;
	
	public boolean optionFlagC = false;
	
	public boolean optionFlagD = false;
}
