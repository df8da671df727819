package archive;

/**
 * The handle by which a command imported into another namespace refers back to its original;
 * CommandWrapper holds one.
 */
public final class CommandRef
{
}
