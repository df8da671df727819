/*
 * Builds two static lookup tables at class load that turn enum ordinals into small case numbers.
 * One covers PosixFilePermission and the other POSIXFileAttributes.Type. Each table is sized by
 * values().length, so every ordinal is a valid index. Each entry is set in its own try block that
 * catches NoSuchFieldError, so a missing constant leaves its slot at 0 while the other entries are
 * still filled.
 */
package archive;

import arc.file.posix.POSIXFileAttributes;

import java.nio.file.attribute.PosixFilePermission;

/**
 * Enumeration switch maps.
 */
public final
class PosixSwitchMaps
{
    // Class fields =====================================================================================================
    
    public static final int[] $SwitchMap$arc$file$posix$POSIXFileAttributes$Type;

    /**
     * Owner read, write and execute get 1 to 3, group gets 4 to 6 and others get 7 to 9; any
     * ordinal not set stays 0.
     */
    private static int[] permissionCodes = new int[PosixFilePermission.values().length];

    static
    {
        try
        {
            permissionCodes[PosixFilePermission.OWNER_READ.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {

        }
        try
        {
            permissionCodes[PosixFilePermission.OWNER_WRITE.ordinal()] = 2;
        }
        catch (NoSuchFieldError e)
        {

        }
        try
        {
            permissionCodes[PosixFilePermission.OWNER_EXECUTE.ordinal()] = 3;
        }
        catch (NoSuchFieldError e)
        {

        }
        try
        {
            permissionCodes[PosixFilePermission.GROUP_READ.ordinal()] = 4;
        }
        catch (NoSuchFieldError e)
        {

        }
        try
        {
            permissionCodes[PosixFilePermission.GROUP_WRITE.ordinal()] = 5;
        }
        catch (NoSuchFieldError e)
        {

        }
        try
        {
            permissionCodes[PosixFilePermission.GROUP_EXECUTE.ordinal()] = 6;
        }
        catch (NoSuchFieldError e)
        {

        }
        try
        {
            permissionCodes[PosixFilePermission.OTHERS_READ.ordinal()] = 7;
        }
        catch (NoSuchFieldError e)
        {

        }
        try
        {
            permissionCodes[PosixFilePermission.OTHERS_WRITE.ordinal()] = 8;
        }
        catch (NoSuchFieldError e)
        {

        }
        try
        {
            permissionCodes[PosixFilePermission.OTHERS_EXECUTE.ordinal()] = 9;
        }
        catch (NoSuchFieldError e)
        {

        }
        // DIRECTORY, FILE, SYMBOLIC_LINK and OTHER map to 1 to 4; a Type ordinal not listed here
        // reads 0.
        $SwitchMap$arc$file$posix$POSIXFileAttributes$Type = new int[POSIXFileAttributes.Type.values().length];
        try
        {
            $SwitchMap$arc$file$posix$POSIXFileAttributes$Type[POSIXFileAttributes.Type.DIRECTORY.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {

        }
        try
        {
            $SwitchMap$arc$file$posix$POSIXFileAttributes$Type[POSIXFileAttributes.Type.FILE.ordinal()] = 2;
        }
        catch (NoSuchFieldError e)
        {

        }
        try
        {
            $SwitchMap$arc$file$posix$POSIXFileAttributes$Type[POSIXFileAttributes.Type.SYMBOLIC_LINK.ordinal()] = 3;
        }
        catch (NoSuchFieldError e)
        {

        }
        try
        {
            $SwitchMap$arc$file$posix$POSIXFileAttributes$Type[POSIXFileAttributes.Type.OTHER.ordinal()] = 4;
        }
        catch (NoSuchFieldError e)
        {

        }
    }
}
