/*
 * Splits text into lower-cased word tokens and feeds them to a StringVisitor, which can stop the
 * scan by returning false. Tokens are maximal runs of letters, digits and underscores. Each code
 * point in the isCjk ranges becomes its own one-character token, and every other character
 * separates tokens. Tokens made only of digits, with an optional x or X as second character, are
 * dropped. Each public method picks a visitor, runs the scan, then reads that visitor's state.
 */
package archive;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public final class WordSplitter
{
	private static MatchOptions options;
	

	static
	{
		// One shared instance serves every scan; scanRange and acceptToken only pass it along.
		options = new MatchOptions();
	}
	
	
	private static void scan(String input, StringVisitor dest)
	{
		// Always scans the whole string with the shared options.
		scanRange(input, dest, 0, input . length(), options);
	}
	
	
	/**
	 * Positions given to the visitor are char offsets where each token starts. Example: "Foo,bar_9
	 * X" yields "foo" at 0, "bar_9" at 4 and "x" at 10.
	 */
	private static void scanRange(String input, StringVisitor dest, int beg, int end, MatchOptions options)
	{
		// clamp the end index to the length of the string
		if (end > input . length())
			end = input . length();

		// token start
		int start = beg;
		for (int index = beg; index < end; )
		{
			// Set when the current code point ends the token being built, so start must move past
			// it.
			boolean emitToken = false;
			
			// extract the next character (code point, may encode a character pair).
			int cp = input . codePointAt(index);
			// Supplementary code points span two chars, so the index skips both halves of the
			// surrogate pair.
			int cpCharCount = Character.charCount(cp);

			// CJK and Hangul characters form a token on their own
			if (isCjk(cp) == true) {
				emitToken = true;
				
				/* emit the accumulated token - if non-empty */
				if (start < index)
				{
					String compositeToken = input . substring(start, index);
					// A false from the visitor ends the whole scan, including any trailing token.
					if (acceptToken(compositeToken, dest, start, options) == false)
						return;
				}				

				// Example: "ab中c" yields "ab" at 0, then "中" alone at 2, then "c" at 3.
				String cjkToken = input . substring(index, index + cpCharCount);
				if (acceptToken(cjkToken, dest, index, options) == false)
					return;
			}
			// if the character is a word-separator (neither letter, digit nor underscore)
			else if ((cp != '_') && (Character.isLetterOrDigit(cp) == false))
			{
				/* emit the accumulated token - if non-empty */
				if (start < index)
				{
					String compositeToken = input . substring(start, index);
					if (acceptToken(compositeToken, dest, start, options) == false)
						return;
				}				

				emitToken = true;
			}

			// The index advances before start is reset, so the next token begins after the
			// separator or the one-character token.
			index += cpCharCount;
			if (emitToken == true)
			{
				// any accumulated token was already dispatched above
				start = index;
			}
		}

		// if there is a remaining token
		if (start < end)
		{
			// dispatch the accumulated token
			String compositeToken = input . substring(start, end);
			if (acceptToken(compositeToken, dest, start, options) == false)
				return;
		}
	}


	private static boolean isCjk(int cp)
	{
		// Ranges are inclusive. Code points below 11904 that miss this first range return false
		// after two comparisons.
		if ((cp >= 4352) && (cp <= 4607))
			return true;
		
		if (cp < 11904)
			return false;
		
		// Ranges may overlap; any one hit is enough, for example 20013 falls within 19968–40959.
		return ((cp >= 11904) && (cp <= 12031))
			|| ((cp >= 12032) && (cp <= 12255))
			|| ((cp >= 12272) && (cp <= 12287))
			|| ((cp >= 12288) && (cp <= 12351))
			|| ((cp >= 12352) && (cp <= 12447))
			|| ((cp >= 12448) && (cp <= 12543))
			|| ((cp >= 12544) && (cp <= 12591))
			|| ((cp >= 12592) && (cp <= 12687))
			|| ((cp >= 12688) && (cp <= 12703))
			|| ((cp >= 12704) && (cp <= 12735))
			|| ((cp >= 12736) && (cp <= 12783))
			|| ((cp >= 12784) && (cp <= 12799))
			|| ((cp >= 12800) && (cp <= 13055))
			|| ((cp >= 13056) && (cp <= 13311))
			|| ((cp >= 13312) && (cp <= 19967))
			|| ((cp >= 16384) && (cp <= 42127))
			|| ((cp >= 19968) && (cp <= 40959))
			|| ((cp >= 44032) && (cp <= 55215))
			|| ((cp >= 42128) && (cp <= 42191))
			|| ((cp >= 63744) && (cp <= 64255))
			|| ((cp >= 65072) && (cp <= 65103))
			|| ((cp >= 131072) && (cp <= 173791))
			|| ((cp >= 194560) && (cp <= 195103));
	}


	private static boolean acceptToken(String token, StringVisitor dest, int position, MatchOptions options)
	{
		// The check runs on the original case, and a token counts as numeric only if every char is
		// a digit or the char at index 1 is x or X.
		boolean numericToken = true;
		for (int charIndex = 0; charIndex < token . length(); ++charIndex)
		{
			// The x is allowed only at index 1. "0x10" and "1x2" are dropped, while "0x1F" is kept
			// because F is not a digit.
			boolean hexPrefix = (charIndex == 1) && ((token . charAt(charIndex) == 'x') || (token . charAt(charIndex) == 'X'));
			if ((Character.isDigit(token . codePointAt(charIndex)) == false) && (hexPrefix == false))
			{
				numericToken = false;
				break;
			}
		}
		
		// skip numbers, including those with a 0x prefix
		if (numericToken == true)
			return true;
		
		// The visitor gets the token lower-cased with the default locale, and its return value
		// decides whether the scan continues.
		return dest.accept(token.toLowerCase(), position);
	}
	

	public static Set splitWords(String input)
	{
		LengthRangeVisitor result;
		result = new LengthRangeVisitor(0, Integer.MAX_VALUE);
		// Bounds 0 and Integer.MAX_VALUE put no length limit on tokens, and the method returns the
		// visitor's matches set.
		scanRange(input, result, 0, input . length(), options);

		return result . matches;
	}
	
	
	public static Vector splitWordList(String input)
	{
		VectorCollector collector = new VectorCollector();
		// Integer.MAX_VALUE is clamped to the input length inside scanRange. The result is null
		// when the input holds no kept token.
		scanRange(input, collector, 0, Integer.MAX_VALUE, options);
		return collector.results;
	}

	
	public static boolean containsMatch(String input, String pattern)
	{
		PatternMatcher p = new TextMatcher(pattern);
		PatternStopVisitor seq = new BoundMatcher(p);
		// The visitor keeps matchIndex at -1 when no token matched, which the following check
		// relies on.
		scan(input, seq);
		
		if (seq.matchIndex == -1)
			return false;
		else
			return true;
	}
	

	public static boolean containsAny(String input, Collection patterns)
	{
		// Every element must be a String, because each one is wrapped in a TextMatcher.
		ArrayList cmpPatterns = new ArrayList(patterns.size());
		for (Iterator it = patterns.iterator(); it.hasNext() == true; )
			cmpPatterns.add(new TextMatcher((String)it.next()));
		
		AnyMatchChecker seq = new AnyMatchChecker(cmpPatterns);
		scan(input, seq);
		// An empty pattern collection gives false, since no token can set the flag.
		return seq.anyMatched;
	}

	
	public static boolean matchesAll(String input, Collection patterns)
	{
		ArrayList cmpPatterns;
		if (patterns == null)
			cmpPatterns = null;
		else
		{
			// Every element must be a String, because each one is wrapped in a TextMatcher in
			// iteration order.
			cmpPatterns = new ArrayList(patterns.size());
			for (Iterator it = patterns.iterator(); it.hasNext() == true; )
				cmpPatterns.add(new TextMatcher((String)it.next()));
		}

		AllMatchedChecker seq = new AllMatchedChecker(cmpPatterns);
		// The checker stops the scan as soon as every pattern has matched some token.
		scan(input, seq);
		int matchCount = seq.matchedCount;
		
		// An empty pattern collection gives true, because 0 matches equal 0 patterns.
		if (matchCount == seq.items.size())
			return true;
		else
			return false;
	}
}
