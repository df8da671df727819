/*
 * Names each token kind of the path grammar by its place in the array, so that error messages can
 * show a readable token. Quoted entries are the literal text of fixed tokens, and angle-bracketed
 * ones name token classes.
 */
package archive;

/**
 * Token kinds of the path grammar (XPathTokenizer and XPathCompiler), indexed by kind.
 */
public interface XPathTokenImages {

  /**
   * Indexed by kind number, so an entry must never be moved or removed without renumbering the
   * kinds.
   */
  String[] tokenImage = {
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
    "<LITERAL>",
    "<INTEGER>",
    "<DECIMAL>",
    "<token of kind 14>",
    "\"/\"",
    "\"[\"",
    "\"]\"",
    "\"+\"",
    "\"-\"",
    "\"=\"",
    "\"!=\"",
    "\"<\"",
    "\"<=\"",
    "\">\"",
    "\">=\"",
    "\"@\"",
    "\"or\"",
    "\"and\"",
    "\"not\"",
    "\"(\"",
    "\")\"",
    "<NAME>",
    "\"@*\"",
    "\"*\"",
    "<UNEXPECTED_CHAR>",
  };

}
