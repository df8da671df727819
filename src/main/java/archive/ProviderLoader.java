package archive;

import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Asynchronous thread to load the list of authentication providers from the
 * server and then offer the list to the GUI when done.
 */
final class ProviderLoader implements Runnable {
  /**
   * Package visible so the updater can reach the dialog on the event thread.
   */
  LoginDialog dialog;
  private String url;
  private boolean cancelled;
  
  public ProviderLoader(LoginDialog dialog, String url) {
    this.dialog = dialog;
    this.url = url;
  }
  
  /**
   * Synchronized because the flag is set and read from different threads.
   */
  public final synchronized boolean isCancelled() {
    return cancelled;
  }

  public final synchronized void cancel() {
    this.cancelled = true;
  }

  final public void run() {
    try {
      XmlElement result;
      // A null result means nothing is offered to the dialog.
      if ((result =  SessionManager.listAuthDomains(this.url)) != null) {
        // List the names of the allowed providers.
        //
        Evaluator factory = new ProviderEntryFactory(this);
        List providers = TextUtil.map(
          result.selectElements("provider"), factory);
        // The list is handed to the event thread; the updater drops it if cancel() came first.
        SwingUtilities.invokeLater(new ProviderListUpdater(this, providers));
      }
    } catch (Throwable e) {
      // Ignore silently
    }    
  }
}
