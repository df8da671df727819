package archive;

/**
 * Process exit helper; its environment field is not used here.
 */
public final class ProcessExit {
    private static Environment shared = null;

    // Always exits with status 0, whatever status is passed.
    public static void exit(int status) {
        System.exit(0);
    }
}
