/*
 * Loads product properties once into a shared instance. It reads name and value pairs from a
 * resource found through ConstructorTag's class, or uses built-in defaults when that resource is
 * absent. Names are lower-cased both when stored and when looked up, so lookups ignore case.
 */
package archive;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

public final class ProductInfo {
  private static ProductInfo instance = null;
  private static boolean loaded = false;
  private Map properties = new TreeMap(); // keys stored in lower case

  public static final synchronized ProductInfo getInstance() {
    if (loaded)
      return instance;
    // Set first, so if reading fails the stack trace is printed and this call and every later call
    // return null.
    loaded = true;

    try {
      URL url = new ConstructorTag((byte) 0).getClass().getResource("/META-INF/AMANIFEST.MF");
      if (url == null) {
        instance = new ProductInfo();
        instance.setProperty("version", "development");
        instance.setProperty("target-jvm", System.getProperty("java.vm.version"));
        return instance;
      }

      InputStream in = url.openStream();
      try {
        ProductInfo pi = new ProductInfo();
        TokenReader tr = new TokenReader(new InputStreamReader(in));
        while (tr.hasNext()) {
          if (tr.pending)
            tr.readToken(false);
          tr.pending = true;
          String name = tr.token;
          tr.readToken(true);
          String value = tr.token;

          pi.setProperty(name.toLowerCase(), value);
        }
        instance = pi;
      } finally {
        in.close();
      }

    } catch (Throwable t) {
      t.printStackTrace();
    }

    return instance;
  }

  public final String getProperty(String name) {
    return (String) properties.get(name.toLowerCase());
  }

  /**
   * The keys come back in sorted order as a view of the stored map.
   */
  public final Collection getKeys() {
    return properties.keySet();
  }

  private ProductInfo() {}

  private void setProperty(String n, String v)
  {
    properties.put(n, v);
  }


}
