/*
 * Wraps a server connection so the pool can reuse it. Protocol calls are forwarded to the wrapped
 * connection, and a state change that is not a disconnect returns this wrapper to its pool when
 * the wrapped connection supports reconnect. A disconnect is passed on to the wrapped connection;
 * when callbacks are also blocked, the wrapped connection is dropped, after which getConnection
 * throws.
 */
package archive;

import arc.archive.ArchiveXmlOutput;
import arc.file.matching.FileSystemCompiler;
import arc.message.DimeRecord;
import arc.mf.client.ServerClient;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.io.IOException;
import java.net.SocketException;

public final class PooledConnection extends ServerConnection
{
  private ConnectionPool pool;
  /**
   * Set to null by discardConnection, after which getConnection throws.
   */
  private ServerConnection connection;

  public PooledConnection(ConnectionPool pool, ServerConnection connection)
  {
    super(pool.client);
    this.pool = pool;
    this.connection = connection;
  }

  /**
   * Shares the wrapper's lock with discardConnection.
   */
  public final synchronized ServerConnection getConnection()
  {
    try {
      if (this.connection == null)
      {
        throw new Exception("Connection has been discarded");
      }

      return this.connection;
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  @Override
  protected final DimeReader receiveReply(int timeout)
    throws ServerClient.ExReceiveTimeout, ServerClient.ExRetry, SocketException
  {
    return getConnection().receiveReply(timeout);
  }

  @Override
  protected final void sendPacket(PartList parts, TransferProgressListener listener)
    throws ArchiveXmlOutput.ExInvalidType, FileSystemCompiler.ExTerminated, DimeRecord.ExInvalidDIMEFormat, ServerClient.ExRetry, IOException, InterruptedException
  {
    getConnection().sendPacket(parts, listener);
  }

  @Override
  protected final void rejectProtocol(Environment e)
  {
    getConnection().rejectProtocol(e);
  }

  @Override
  protected final void onLogonComplete(ServerConnection binding, boolean core)
    throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid
  {
    // Hands this wrapper, not the given binding, to the wrapped connection.
    getConnection().onLogonComplete(this, core);
  }

  @Override
  public final void onConnect(ServerConnection binding)
    throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid
  {
    // Passes this wrapper as the binding.
    this.connection.onConnect(this);
  }

  private synchronized void discardConnection()
  {
    this.connection = null;
  }

  @Override
  protected final void onStateChange(boolean disconnecting, boolean blockCallbacks)
  {
    // The base handling runs before the change is passed on or the wrapper is pooled.
    super.onStateChange(disconnecting, blockCallbacks);

    if (disconnecting) {
      this.connection.onStateChange(true, blockCallbacks);

      // ConnectionPool.releaseIdle passes true for both flags, so the idle connections it clears
      // are dropped here.
      if (blockCallbacks)
        discardConnection();
    }
    else if (this.connection.supportsReconnect()) {
      // Returns the wrapper to the pool's idle stack, where acquire reuses it.
      ConnectionPool pool = this.pool;
      pool.release(this);
    }
  }

  @Override
  public final int setSendBufferSize(int size)
    throws SocketException
  {
    return this.connection.setSendBufferSize(size);
  }

  @Override
  public final int getSendBufferSize()
    throws SocketException
  {
    return this.connection.getSendBufferSize();
  }

  @Override
  public final String getClientKey()
  {
    return this.connection.getClientKey();
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }
}
