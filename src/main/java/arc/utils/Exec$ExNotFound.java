package arc.utils;

/**
 * Raised when an executable cannot be found on the search path.
 */
public class Exec$ExNotFound extends Exception
{
    
    public Exec$ExNotFound(String[] paths, String file)
    {
        super("Could not find the external application '" + file +
              "' using the path: " + Exec.joinPaths(paths));
    }
}
