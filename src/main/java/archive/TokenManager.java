/*
 * Gives the display text for each token kind of the expression language, as a constant array that
 * messages can index by a token's kind.
 */
package archive;

/**
 * Token kinds of the expression language (FunctionTokenManager and FunctionCompiler), indexed by
 * kind.
 */
public interface TokenManager {

  /**
   * Literal tokens keep their quotes and named ones their angle brackets; kind 16, for instance,
   * gives "(" with quotes. Kinds 5 to 10 have only a numbered placeholder.
   */
  String[] tokenImages = {
    "<EOF>",
    "\" \"",
    "\"\\t\"",
    "\"\\n\"",
    "\"\\r\"",
    "<token of kind 5>",
    "<token of kind 6>",
    "<token of kind 7>",
    "<token of kind 8>",
    "<token of kind 9>",
    "<token of kind 10>",
    "<STRING_LITERAL>",
    "<QUOTED_STRING>",
    "<INTEGER>",
    "<DECIMAL>",
    "<DIGIT>",
    "\"(\"",
    "\")\"",
    "\",\"",
    "\"+\"",
    "\"-\"",
    "\"/\"",
    "\"*\"",
    "\"!=\"",
    "\"!\"",
    "\"=\"",
    "\">=\"",
    "\">\"",
    "\"<=\"",
    "\"<\"",
    "\"true\"",
    "\"false\"",
    "\"&&\"",
    "\"&\"",
    "\"||\"",
    "\"|\"",
    "\"->\"",
    "\";\"",
    "<IDENTIFIER>",
    "<UNEXPECTED_CHAR>",
  };

}
