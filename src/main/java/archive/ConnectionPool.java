/*
 * Hands out wrapped sessions from one client, reusing idle ones from a stack before creating new
 * ones. Every method except the constructor locks the pool.
 */
package archive;

import arc.mf.client.ServerClient;

import java.util.Stack;

public final class ConnectionPool
{
  ServerClient client;
  private AuthTicket config;
  private Stack idle;

  public ConnectionPool(ServerClient client, AuthTicket config)
  {
    this.client = client;
    this.config = config;

    this.idle = new Stack();
  }

  public final synchronized void setConfig(AuthTicket config)
  {
    this.config = config;
  }

  public final synchronized ServerConnection acquire()
  {
    ServerConnection session;
    if (this.idle.isEmpty()) {
      session = this.client.createSession();

      session = new PooledConnection(this, session);
    }
    else {
      session = (ServerConnection)this.idle.pop();
    }
    // Each acquired session gets the current ticket, so setConfig affects later acquisitions,
    // reused ones included.
    session.tokenProvider = this.config;
    return session;
  }

  public final synchronized void releaseIdle()
  {
    while (!this.idle.isEmpty()) {
      PooledConnection connection = (PooledConnection)this.idle.pop();

      // Both flags true make the wrapper pass the disconnect on and drop its wrapped connection.
      connection.getConnection().onStateChange(true, true);
    }
  }

  synchronized void release(ServerConnection connection)
  {
    // Connections that cannot reconnect are dropped rather than pooled.
    if (connection.supportsReconnect())
      this.idle.push(connection);
  }
}
