package arc.file.posix;

/**
 * POSIX attributes of a file: the kind of file they describe.
 */
public final class POSIXFileAttributes
{
    /**
     * OTHER stands for every kind that is not a directory, a regular file or a symbolic link.
     */
    public enum Type { DIRECTORY, FILE, SYMBOLIC_LINK, OTHER }
}
