package archive;

/** Class provides a single global, static access point for loading the native
  * platform library.<p>
  */
public final class NativeSupport
{
  // Public
  // ****************************************************************************
  /** Signals the Java loader to load the native library <i>arcplatform</i>.
    * The load is attempted only once; later calls return the first result.<p>
    *
    * @return true if the library loaded successfully.
    */
  public synchronized static boolean loadNative()
  {
    // Only the first call tries to load the library. Later calls return its result, even a
    // failure, without retrying.
    if (attempted) return loaded;
    else           attempted = true;

    try {
      System.loadLibrary("arcplatform");
      loaded = true;

    } catch (Throwable t) {
      // Failure is printed, not thrown, so callers must check the return value.
      System.out.println("Cannot load native library, 'arcplatform': " + t.getMessage());
      loaded = false;
    }
    return loaded;
  }

  // Static Constructor
  // ****************************************************************************
  static
  {
    // The OS name is checked, but no platform-specific setup is done.
    //
    String name = System.getProperty("os.name").toLowerCase();

    // Runs once, when the class is initialized.
    if (name.startsWith("linux")) {

    } else if (name.startsWith("windows")) {

    } else if (name.startsWith("mac")) {

    }
  }

  // Private
  // ****************************************************************************
  private static boolean attempted = false;
  private static boolean loaded = false;
}
