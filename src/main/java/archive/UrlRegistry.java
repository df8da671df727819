/*
 * Holds one static list of URL prefixes, shared by the whole program, with lookups by exact prefix
 * or by URL start.
 */
package archive;

import java.util.Collection;
import java.util.List;
import java.util.Vector;

public final class UrlRegistry
{
  public static boolean isRegistered(String prefix)
  {
    return prefixes.contains(prefix);
  }

  public static boolean startsWithPrefix(String url)
  {
    for (int i=0; i < prefixes.size(); i++) {
      String prefix = (String)prefixes.get(i);
      // A prefix matches only when a colon follows it, so the prefix file matches file:/x but not
      // filesystem:/x.
      if (url.startsWith(prefix+":")) return true;
    }
    return false;
  }

  public static Collection getPrefixes()
  {
    return prefixes;
  }

  private static List prefixes = new Vector();
}
