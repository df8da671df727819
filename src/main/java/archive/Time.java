package archive;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.util.Date;

/**
 * Utility class for generating the current time and date.
 */
public final class Time
{
  /**
   * Source of the current time in milliseconds.
   */
  private static Clock clock;
  
  private static RuntimeMXBean runtimeBean;
   
  static
  {
    clock = new Clock();
    runtimeBean = ManagementFactory.getRuntimeMXBean();
  }
  
  /**
   * Returns a new {@link java.util.Date} object representing the current time.
   * @return current time wrapped with an object.
   */
  public static Date currentDate()
  {
    return new Date(currentTimeMillis());
  }
  
  /**
   * Returns the current time in milliseconds since midnight January 1, 1970 GMT.
   * @return current time in milliseconds since midnight January 1, 1970 GMT.
   */
  public static long currentTimeMillis()
  {
    // Goes through the static clock so that wall time can be replaced.
    return clock.now();
  }
  
  /**
   * Returns the current time in nanoseconds.
   * See: {@link System#nanoTime()}
   * @return current time in nanoseconds.
   */
  public static long nanoTime()
  {
    // Does not use the clock, so replacing it does not affect this value.
    return System.nanoTime();
  }
  
  /**
   * Returns the delta in milliseconds since the application started.
   */
  public static long uptimeMillis()
  {
    // Measured from JVM start using the runtime MXBean.
    return runtimeBean.getUptime();
  }
}
