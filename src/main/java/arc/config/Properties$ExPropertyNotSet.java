package arc.config;

/**
 * Property was never set.
 */

public class Properties$ExPropertyNotSet extends Exception {}
