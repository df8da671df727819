package archive;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Turns the file compiler's logging on or off as the logging settings say.
 */
public final class LoggingSupport {

    private LoggingSupport() {
    }

    public static void configure(LogSettings config) {
        // The level follows LogSettings.isEnabled(); the "FCP" logger gets everything or nothing.
        Logger.getLogger("FCP").setLevel(LogSettings.isEnabled() ? Level.ALL : Level.OFF);
    }
}
