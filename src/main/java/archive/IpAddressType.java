/*
 * Decides whether a string is an IP address: a string with a colon is checked as IPv6 and any
 * other string as IPv4, and the IPv6 check calls the IPv4 one for a dotted tail. Parsing and
 * formatting pass the value through unchanged.
 */
package archive;

/**
 * A ValueType for IP addresses: IPv4 "a.b.c.d" or IPv6 (hexadecimal groups, "::" once at most,
 * optionally ending in an IPv4 address).
 */
public final class IpAddressType extends ValueType {

    @Override
    public final int getTypeId() {
        return 6;
    }

    @Override
    public final String getTypeName() {
        return "ip-address";
    }

    @Override
    public final String describe() {
        return "IP address of the form n.n.n.n (IPv4) or x:x:x:x:x:x:x:x (IPv6)";
    }

    @Override
    public final boolean isValid(String data) {
        if (data == null)
            return false;
        return data.indexOf(':') == -1 ? isIPv4(data) : isIPv6(data);
    }

    private static boolean isIPv4(String s) {
        // The limit -1 keeps empty trailing parts, so "1.2.3." gives four parts with an empty last
        // one, and that part is rejected below rather than the string passing as three parts.
        String[] parts = s.split("\\.", -1);
        if (parts.length != 4)
            return false;
        for (int i = 0; i < parts.length; i++) {
            String p = parts[i];
            if (p.length() == 0 || p.length() > 3)
                return false;
            for (int j = 0; j < p.length(); j++) {
                if (!Character.isDigit(p.charAt(j)))
                    return false;
            }
            // At most three digits keep parseInt within range; leading zeros pass, so "010" reads
            // as 10, while "256" fails here.
            if (Integer.parseInt(p) > 255)
                return false;
        }
        return true;
    }

    private static boolean isIPv6(String s) {
        int gap = s.indexOf("::");
        // The second search starts one past the first "::", so ":::" counts as two gaps and is
        // rejected.
        if (gap != -1 && s.indexOf("::", gap + 1) != -1)
            return false;
        // Counts 16-bit groups; an IPv4 tail counts as two.
        int groups = 0;
        // Replacing "::" by one ":" leaves empty parts only where the gap touches an end:
        // "fe80::1" splits as ["fe80","1"], and "::1" as ["","1"].
        String[] parts = (gap == -1 ? s : s.substring(0, gap) + ":" + s.substring(gap + 2)).split(":", -1);
        for (int i = 0; i < parts.length; i++) {
            String p = parts[i];
            if (p.length() == 0) {
                // Only the ends next to "::" may be empty.
                if (gap != -1 && ((i == 0 && gap == 0) || (i == parts.length - 1 && gap == s.length() - 2)))
                    continue;
                return false;
            }
            if (i == parts.length - 1 && p.indexOf('.') != -1) {
                if (!isIPv4(p))
                    return false;
                groups += 2;
                continue;
            }
            if (p.length() > 4)
                return false;
            for (int j = 0; j < p.length(); j++) {
                if (Character.digit(p.charAt(j), 16) == -1)
                    return false;
            }
            groups++;
        }
        // Without "::" all eight groups must be written; with it the gap must stand for at least
        // one group, so seven or fewer are counted, e.g. "::" counts 0.
        return gap == -1 ? groups == 8 : groups < 8;
    }

    @Override
    public final Object parse(Object data) {
        return data;
    }

    @Override
    public final String format2(Object data) {
        return data.toString();
    }

    @Override
    public final Class getValueClass() {
        return null;
    }
}
