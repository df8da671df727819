package arc.utils;

/**
 * Raised when a quote closes a token that was not opened with one.
 */
public class Parser$ExMissingLeadingQuote extends Exception
{
    public Parser$ExMissingLeadingQuote(String data)
    {
        super("missing leading quote: found: " + data);
    }
}
