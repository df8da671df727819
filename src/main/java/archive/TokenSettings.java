package archive;

/**
 * Settings for parsing text by words.
 */
public final class TokenSettings
{
    /**
     * Lengths are inclusive bounds applied by TokenReader to tokens that are not all digits.
     */
    public int minLength = 1;
    public int maxLength = 60;
    public boolean allowDecimal = true;
    public char[] separators = null;
}
