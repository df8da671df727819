package archive;

/**
 * Constant values for the parser.
 */
public
interface ParserConstants
{
    // Class fields =====================================================================================================

    /**
     * Token image map.
     */
    String[] tokenImage =
    {
        "<EOF>", "\" \"", "\"\\t\"", "\"\\n\"", "\"\\r\"", "\"/*\"", "\"*/\"", "<token of kind 7>",
        "<DOUBLE_QUOTED_STRING>", "<WHOLE_NUMBER>", "<DECIMAL_NUMBER>", "<DIGIT>", "\"add\"", "\"and\"",
        "\"archive\"", "\"arguments\"", "\"as\"", "\"assets\"", "\"at\"", "\"between\"", "\"bytes\"", "\"case\"",
        "\"construct\"", "\"consume\"", "\"consumer\"", "\"contains\"",
        "\"content\"", "\"debug\"", "\"depth\"", "\"directory\"",
        "\"documents\"", "\"element\"", "\"encapsulate\"", "\"encapsulation\"", "\"=\"", "\"exists\"",
        "\"expand\"", "\"expression\"", "\"extension\"",
        "\"file\"", "\"filter\"", "\"format\"", "\"group\"",
        "\">\"", "\">=\"", "\"ignore\"", "\"inherit\"", "\"initial\"",
        "\"is\"", "\"keep\"", "\"known\"", "\"{\"",
        "\"level\"", "\"licences\"", "\"line\"", "\"lines\"", "\"literal\"",
        "\"logical\"", "\"(\"", "\"<\"",
        "\"<=\"", "\"match\"", "\"merge\"", "\"metadata\"",
        "\"move\"", "\"name\"", "\"named\"", "\"namespace\"",
        "\"no\"", "\"not\"", "\"on\"", "\"optional\"",
        "\"or\"", "\"original\"", "\"path\"", "\"pattern\"",
        "\"profile\"", "\"}\"", "\"reference\"", "\"regex\"", "\")\"",
        "\"self\"", "\"sensitive\"", "\"separation\"", "\"separator\"",
        "\"service\"", "\"shell\"", "\"starting\"",
        "\"suffix\"", "\"switch\"", "\"template\"",
        "\"text\"", "\"to\"", "\"transform\"", "\"type\"",
        "\"unnamed\"", "\"use\"", "\"value\"", "\"xml\"",
        "\"yes\"", "<IDENTIFIER>", "<HEXSTRING>", "<UNEXPECTED_CHAR>",
    };
    
}
