package archive;

/**
 * Process exit helper; its environment field is not used here.
 */
public final class ProcessExit {
    private static Environment shared = null;

    // Exits with the status that is passed.
    public static void exit(int status) {
        System.exit(status);
    }
}
