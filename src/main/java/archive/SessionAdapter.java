package archive;

public final class SessionAdapter implements Session
{
	private final ServerConnection connection;

	public SessionAdapter(ServerConnection connection)
	{
		this.connection = connection;
	}

	@Override
	public String invoke(String service, String sessionId, String argElement)
	{
		// Calls with a session id go to logon; those without go to logonWithApp.
		return this.connection.logon(service, sessionId, argElement);
	}

	@Override
	public void logoff()
	{
		// Logs off through the same connection used to log on.
		this.connection.execute("system.logoff", null, null, null);
	}

	@Override
	public void flush() 
	{
	}

	@Override
	public String invoke(String service, String argElement)
	{
		return this.connection.logonWithApp(service, argElement);
	}
}
