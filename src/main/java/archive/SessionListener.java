/*
 * Callbacks fired by SessionManager: after logon, around each server call, and when a session is
 * torn down.
 */
package archive;

import java.awt.Component;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

public interface SessionListener {
    
    void onConnected(ServerConnection connection, ConnectionSettings connectionSettings) throws IOException, InterruptedException, InvocationTargetException;
    
    void onCallStarted(Component caller);
    
    void onCallEnded(Component caller);
    
    void onDisconnected();
}
