package arc.http;

@SuppressWarnings("serial")
public class HttpRequest$ExShellArgumentSyntax extends Exception {}
