/*
 * Finds the machine's hardware network addresses by running a system command chosen from the
 * os.name property. It scans the command's output line by line and keeps the matching addresses in
 * a static list that is filled lazily. The first call does this work under the class lock.
 * ipconfig is tried when the system-specific command yields nothing, and all-zero entries are then
 * removed. getMacAddress returns the first entry left, or null.
 */
package archive;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MacAddresses {
  /**
   * Six two-digit hex groups joined by colons, 17 characters in all.
   */
  private static Pattern colonMacPattern =
      Pattern.compile("\\p{XDigit}\\p{XDigit}:\\p{XDigit}\\p{XDigit}:\\p{XDigit}\\p{XDigit}:\\" +
          "p{XDigit}\\p{XDigit}:\\p{XDigit}\\p{XDigit}:\\p{XDigit}\\p{XDigit}");
  /**
   * Six groups of one or two hex digits; the unescaped dot lets any single character separate
   * them.
   */
  private static Pattern hexGroupPattern =
      Pattern.compile("\\p{XDigit}{1,2}.\\p{XDigit}{1,2}.\\p{XDigit}{1,2}.\\p{XDigit}{1,2}.\\" +
          "p{XDigit}{1,2}.\\p{XDigit}{1,2}");
  /**
   * A colon and a space followed by six dash-joined hex pairs that end the line.
   */
  private static Pattern dashMacPattern =
      Pattern.compile(": \\p{XDigit}\\p{XDigit}-\\p{XDigit}\\p{XDigit}-\\p{XDigit}\\p{XDigit}-\\" +
          "p{XDigit}\\p{XDigit}-\\p{XDigit}\\p{XDigit}-\\p{XDigit}\\p{XDigit}$");
  private static boolean initialized = false;
  private static Vector addresses = new Vector(4);

  public static final synchronized String getMacAddress() {
    Vector v;
    if ((v = collectAddresses()).isEmpty())
      return null;
    return (String) v.get(0);
  }

  private static final synchronized Vector collectAddresses() {
    if (initialized)
      return addresses;
    // Set before collecting, so later calls return the cached list even when it stayed empty.
    initialized = true;

    if (addresses.isEmpty()) {
      Vector collectedAddresses = null;
      String osName = System.getProperty("os.name");
      // Each system name picks one parser; an unknown name leaves the list empty for the ipconfig
      // fallback.
      if (osName.equalsIgnoreCase("AIX"))
        collectedAddresses = netstatInAddresses();
      else if (osName.equalsIgnoreCase("FreeBSD") || osName.equalsIgnoreCase("Linux"))
        collectedAddresses = ifconfigHwAddresses();
      else if (osName.equalsIgnoreCase("Solaris") || osName.equalsIgnoreCase("SunOS") ||
          osName.startsWith("Mac OS"))
        collectedAddresses = ifconfigEtherAddresses();
      else if (osName.equalsIgnoreCase("Irix"))
        collectedAddresses = netstatAddresses();
      // A parser returns null when its command could not run or nothing matched.
      if (collectedAddresses != null)
        addresses.addAll(collectedAddresses);
    }

    // try to grab from ipconfig alone:

    if (addresses.isEmpty()) {
      Vector collectedAddresses = ipconfigAddresses();
      if (collectedAddresses != null)
        addresses.addAll(collectedAddresses);
    }

    // remove null address from list

    for (int i = 0; i < addresses.size(); i++) {
      String addr;
      // Only these two exact strings, ignoring case, are treated as empty addresses.
      if ((addr = (String) addresses.get(i)).equalsIgnoreCase("00:00:00:00:00:00") ||
          addr.equalsIgnoreCase("00:00:00:00:00:00:00:e0")) {
        // Stepping i back re-examines the entry that slid into the freed slot.
        addresses.remove(i--);
      }
    }

    return addresses;
  }

  private static Vector ipconfigAddresses() {
    BufferedReader reader;

    Vector v = null;
    try {
      Process p = Runtime.getRuntime().exec("cmd.exe /c ipconfig /all");
      reader = new BufferedReader(new InputStreamReader(p.getInputStream()));

      Matcher matcher;
      String line;
      // Each matching line adds one address; the list stays null until the first match, so output
      // with no match returns null.
      while ((line = reader.readLine()) != null) {
        if ((matcher = dashMacPattern.matcher(line)).find()) {
          // Skips the two-character colon and space, then takes 17 characters: six pairs plus five
          // separators.
          line = line.substring(matcher.start() + 2, matcher.start() + 2 + 17);
          line = line.replace('-', ':');
          if (v == null)
            v = new Vector(4);
          v.add(line);
        }
      }
      reader.close();
    } catch (Throwable t) {
    }

    return v;
  }

  private static Vector ifconfigHwAddresses() {
    Process p = null;
    BufferedReader reader;

    // Falls back to /bin only when starting the /sbin command fails with an IOException; any other
    // failure gives null.
    try { // try in /sbin dir
      p = Runtime.getRuntime().exec("/sbin/ifconfig -a");
      reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
    } catch (IOException e) {
      try { // try in /bin dir
        p = Runtime.getRuntime().exec("/bin/ifconfig -a");
        reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
      } catch (IOException e2) {
        return null;
      }
    } catch (Throwable t) {
      return null;
    }

    int linectr = 0;
    Vector v = null;
    try {
      String line;
      int ndx;
      while ((line = reader.readLine()) != null) {
        if ((ndx = line.indexOf("HWaddr")) > 0) {
          // Takes everything after the marker and the space that follows it, 7 characters in all.
          line = line.substring(ndx + 7).trim();

          if (v == null)
            v = new Vector(4);
          v.add(line);
        }
        else if (linectr > 0 && (ndx = line.indexOf("ether ")) != -1) {
          // Reads the 17 characters that follow the 6-character marker.
          line = line.substring(ndx + 6, ndx + 6 + 17).trim(); // use hardcoded location

          if (v == null)
            v = new Vector(4);
          v.add(line);
        }
        linectr++;
      }
      reader.close();
    } catch (Throwable t) {
    }

    return v;
  }

  private static Vector ifconfigEtherAddresses() {
    Process p = null;
    BufferedReader reader;

    // bytes represented in hex and separated by colon

    Vector v = null;
    try {
      p = Runtime.getRuntime().exec("/sbin/ifconfig -a");
      reader = new BufferedReader(new InputStreamReader(p.getInputStream()));

      String line;
      int ndx;
      while ((line = reader.readLine()) != null) {
        if ((ndx = line.indexOf("ether")) > 0) {
          String addr = line.substring(ndx + 6).trim();
          // Output may drop leading zeros, so the address is rebuilt in the two-digit colon form.
          addr = normalizeMac(addr, ":");
          if (v == null)
            v = new Vector(4);
          v.add(addr);
        }
      }
      reader.close();
    } catch (Throwable e) {
    }

    return v;
  }

  private static Vector netstatAddresses() {
    Process p = null;
    BufferedReader reader;

    // bytes represented in hex and separated by colon

    Vector v = null;
    try {
      p = Runtime.getRuntime().exec("netstat -ian");
      reader = new BufferedReader(new InputStreamReader(p.getInputStream()));

      Matcher matcher;
      String line;
      while ((line = reader.readLine()) != null) {
        // Only the first colon-separated address on each line is kept.
        if ((matcher = colonMacPattern.matcher(line)).find()) {
          String addr = line.substring(matcher.start(), matcher.start() + 17); // special length
          if (v == null)
            v = new Vector(4);
          v.add(addr);
        }
      }
      reader.close();
    } catch (Throwable e) {
    }

    return v;
  }

  private static Vector netstatInAddresses() {
    Process p = null;
    BufferedReader reader;

    // bytes represented in hex and separated by period(s)

    Vector v = null;
    try {
      p = Runtime.getRuntime().exec("netstat -in");
      reader = new BufferedReader(new InputStreamReader(p.getInputStream()));

      Matcher matcher;
      String line;
      int ndx;
      while ((line = reader.readLine()) != null) {
        // Only lines carrying a link# entry are searched for an address.
        if ((ndx = line.indexOf("link#")) > 0) {
          if ((matcher = hexGroupPattern.matcher(line)).find()) {
            String addr = line.substring(matcher.start(), matcher.end());
            addr = normalizeMac(addr, ".");
            if (v == null)
              v = new Vector(4);
            v.add(addr);
          }
        }
      }
      reader.close();
    } catch (Throwable e) {
    }

    return v;
  }

  // normalize and return given string of bytes separated by given separator

  private static String normalizeMac(final String addr, final String tokenSeparator) {
    // Upper-cases the input, pads one-digit groups and joins them with colons: '0.1a.b.2.3.4' with
    // '.' gives '00:1A:0B:02:03:04'; input without tokens gives null.
    StringBuffer sb = null;
    StringTokenizer st = new StringTokenizer(addr.toUpperCase(), tokenSeparator);
    while (st.hasMoreTokens()) {
      String token = st.nextToken();
      if (token.length() == 1)
        token = "0" + token;
      if (sb == null) {
        sb = new StringBuffer(token);
        continue;
      }
      sb.append(':').append(token);
    }
    return sb == null ? null : sb.toString();
  }

}
