/*
 * Abstract base holding a static HashMap, initial capacity 8, created at class load.
 */
package arc.protocols;

import java.util.HashMap;

public abstract class InputHandler
{
        private static final HashMap prototypes;
        static {
                prototypes = new HashMap(8);
        }
}
