package archive;

import java.util.Locale;

/**
 * Each thread can have its own locale override, with the JVM default as the fallback.
 */
public final class LocaleHolder {

    /** specialized locale information. */
    private static ThreadLocal overrideLocale = new ThreadLocal();

    /**
     * Returns the locale associated with the current thread. If no locale
     * information is setup, then the default locale setting is retrieved.
     *
     * @return The locale to use.
     */
    public static Locale getLocale() {
        final Locale locale =
            (Locale) overrideLocale.get();
        // Nothing in this class sets the override, so it holds only what the ThreadLocal already
        // contains.
        if (locale != null) {
            return locale;
        }
        return Locale.getDefault();
    }
}
