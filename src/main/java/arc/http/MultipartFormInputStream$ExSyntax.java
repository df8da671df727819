package arc.http;

/**
 * A syntax error in a multi-part form submission.
 */
@SuppressWarnings("serial")
public class MultipartFormInputStream$ExSyntax extends Exception {}
