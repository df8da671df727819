/*
 * Adapts a ServerConnection to the Session interface. Password login goes to logon, token login
 * goes to logonWithApp and logoff runs the "system.logoff" service. reset and refresh do nothing.
 */
package archive;

public final class SessionAdapter implements Session
{
	private final ServerConnection connection;

	public SessionAdapter(ServerConnection connection)
	{
		this.connection = connection;
	}

	@Override
	public String login(String domain, String user, String password)
	{
		return this.connection.logon(domain, user, password);
	}

	@Override
	public void logoff()
	{
		this.connection.execute("system.logoff", null, null, null);
	}

	@Override
	public void reset() 
	{
	}

	@Override
	public void refresh()
	{
	}

	@Override
	public String loginWithToken(String app, String token)
	{
		return this.connection.logonWithApp(app, token);
	}
}
