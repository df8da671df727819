/*
 * Declares a final class whose only code is a static initializer.
 */
package arc.utils;

import java.util.HashMap;

public final class LRUSizedCache
{
    static
    {
        new HashMap();
    }
}
