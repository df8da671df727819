/*
 * Enumerates four HTTP authentication schemes: Basic, Digest, NTLM and OAuth.
 */
package arc.http;

public enum HttpAuthType {
	BASIC("Basic"),
	DIGEST("Digest"),
	NTLM("NTLM"),
	OAUTH("OAuth");

	HttpAuthType(String method) {
	}
}
