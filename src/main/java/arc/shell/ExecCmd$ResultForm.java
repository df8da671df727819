package arc.shell;

/**
 * Chooses what execute returns: the exit status or the captured output.
 */
public enum ExecCmd$ResultForm
{
        STATUS,
        OUTPUT
}
