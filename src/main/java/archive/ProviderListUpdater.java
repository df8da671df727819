package archive;

import java.util.List;

/**
 * Updates the provider list if the loader wasn't cancelled.
 */
final class ProviderListUpdater implements Runnable {
  private List items;
  private ProviderLoader loader;
  
  ProviderListUpdater(ProviderLoader loader, List items) {
    this.loader = loader;
    this.items = items;
  }
  
  final public void run() {
    // A cancelled loader's late result must not overwrite a newer list.
    if (loader.isCancelled()) {
      return;
    }
    
    LoginDialog.showProviders(loader.dialog, items);
  }
}
