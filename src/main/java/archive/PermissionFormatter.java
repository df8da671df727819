/*
 * Turns a numeric file mode into a nine-character ls-style string of r, w, x, s and t, in owner,
 * group and others order. Each character starts as a dash and is replaced when Util.hasFlag
 * reports the matching octal bit. With the flags of 04755 reported, the result is rwsr-xr-x.
 */
package archive;

import java.util.regex.Pattern;

/**
 * Formatter for file permissions.
 */
public final
class PermissionFormatter
{
    // Class fields =====================================================================================================

    private static final Pattern permissionsPattern = Pattern.compile("([r-])([w-])([xs-])([r-])([w-])([xs-])([r-])([w-])([xt-])");
    
    
    /**
     * Formats the given mode bits as an ls-style permission string, or returns null for a negative mode.
     */
    public static
    String formatMode(int mode)
    {
        // A negative mode gives null rather than a string.
        if (mode < 0)
            return null;
        
        final String[] permissionBits = new String[] {"-", "-", "-", "-", "-", "-", "-", "-", "-"};
        
        if (Util.hasFlag(mode, 0400))
            permissionBits[0] = "r";
        
        if (Util.hasFlag(mode, 0200))
            permissionBits[1] = "w";
        
        if (Util.hasFlag(mode, 0100))
            permissionBits[2] = "x";    
        
        if (Util.hasFlag(mode, 040))
            permissionBits[3] = "r";
        
        if (Util.hasFlag(mode, 020))
            permissionBits[4] = "w";
        
        if (Util.hasFlag(mode, 010))
            permissionBits[5] = "x";    
        
        if (Util.hasFlag(mode, 04))
            permissionBits[6] = "r";
        
        if (Util.hasFlag(mode, 02))
            permissionBits[7] = "w";
        
        if (Util.hasFlag(mode, 01))
            permissionBits[8] = "x";    
        
        // The setuid, setgid and sticky checks run after the execute checks, so they replace that
        // slot. They show lowercase even with execute clear: 04644 gives rwsr--r--.
        if (Util.hasFlag(mode, 04000))
            permissionBits[2] = "s";
        
        if (Util.hasFlag(mode, 02000))
            permissionBits[5] = "s";
        
        if (Util.hasFlag(mode, 01000))
            permissionBits[8] = "t";
        
        // Join the permission characters without a separator
        final StringBuffer joined = new StringBuffer(permissionBits.length * permissionBits[0].length());
        for (int i = 0; i < permissionBits.length; i++)
        {
            if (permissionBits[i] != null)
                joined.append(permissionBits[i]);
        }
        
        return joined.toString();
    }
}
