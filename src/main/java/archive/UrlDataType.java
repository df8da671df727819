/*
 * Describes a URL value type: a string is valid when it begins with a fixed scheme plus a colon or
 * with a prefix known to UrlRegistry. Values pass through parse unchanged and are formatted with
 * toString.
 */
package archive;

import java.util.Collection;
import java.util.Iterator;

// A type for a URL.
public final class UrlDataType extends ValueType {
  private static final String[] SCHEMES;
  
  static {
    new UrlDataType();
    SCHEMES = new String[] {
      "http", "https", "file", "folder", "dods", "doi", "udp"
    };
  }

  @Override
  public final String format2(Object value) {
    return value.toString();
  }

  @Override
  public final int getTypeId() {
    return 15;
  }

  @Override
  public final String getTypeName() {
    return "url";
  }

  @Override
  public final boolean isValid(String value) {
    // Check the list of native schemes.
    for (int i = 0; i < (UrlDataType.SCHEMES).length; ++i) {
      if (value.startsWith( (SCHEMES[i]).concat( ":"))) {
        return true;
      }
    }

    // Check the list of registered schemes.
    return UrlRegistry.startsWithPrefix(value);
  }

  @Override
  public final String describe() {
    StringBuilder sb;
    String scheme;
    boolean isFirst;
    Collection schemes;
    
    isFirst = true;

    // Add all native schemes.
    sb = new StringBuilder("URL of the form [");
    // The fixed schemes have no trailing colon, so each gains ":<path>", and only the first skips
    // the separator, giving "URL of the form [http:<path>, https:<path>, ...".
    for (int i = 0; i < (UrlDataType.SCHEMES).length; ++i) {
      if (isFirst) {
        isFirst = false;
      }
      else {
        sb.append(", ");
      }

      sb.append((scheme = UrlDataType.SCHEMES[i]));
      if (!scheme.endsWith(":")) {
        sb.append(":");
      }
      sb.append("<path>");
    }

    // Add all registered schemes.
    for (Iterator i1 = (schemes = UrlRegistry.getPrefixes()).iterator(); i1.hasNext(); sb.append(", ").append((String)i1.next()).append(":<path>")) { }
    // Each registered prefix was already appended with a leading ", " and ":<path>", so only the
    // bracket remains.
    sb.append("]");
    return sb.toString();
  }

  @Override
  public final Object parse(Object value) {
    return value;
  }


  @Override
  public final Class getValueClass() {
    return null;
  }
}
