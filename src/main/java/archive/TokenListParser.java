/*
 * Splits a setting into tokens on any of the given delimiter characters and parses each token with
 * the item parser, returning the results as a List in token order. A null value gives null, and a
 * value made only of delimiters gives an empty list.
 */
package archive;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public final class TokenListParser implements ConfigValueParser
{
	private String delimiters;
	
	private ConfigValueParser itemParser;
	
	
	public TokenListParser(String delimiters, ConfigValueParser itemParser)
	{
		this.delimiters = delimiters;
		this.itemParser = itemParser;
	}
	
	
	@Override
	public final Object parse(String nameHint, String value)
	{
		if (value == null)
			return null;
		
		List list = new ArrayList();
		// Each character of delimiters is a separator and empty tokens are skipped. With
		// delimiters ", ", the value "1, 2,,3" yields 1, 2 and 3.
		StringTokenizer st = new StringTokenizer(value, delimiters);
		while (st.hasMoreTokens()==true)
		{
			String sourceValue = st.nextToken();
			// Every token is parsed with the same nameHint, and a failure in the item parser
			// propagates and discards the partial list.
			Object entry = itemParser.parse(nameHint, sourceValue);
			list.add(entry);
		}
		
		return list;
	}
}
