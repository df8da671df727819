/*
 * Login by password or token, logoff, reset and refresh operations that shell commands call.
 */
package archive;

public interface Session {
	public String login(String domain,String user,String password);
	public String loginWithToken(String app,String token);
	
	public void logoff();
	
	public void reset();

	public void refresh();
}
