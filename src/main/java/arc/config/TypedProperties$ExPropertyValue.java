package arc.config;

/**
 * Property value expression cannot be decoded.
 */

public class TypedProperties$ExPropertyValue extends Exception {}
