package arc.config;

/**
 * Undeclared property encountered.
 */

public class Properties$ExUnknownProperty extends Exception {}
