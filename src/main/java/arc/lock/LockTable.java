/*
 * Final class whose static block builds a HashMap keyed by NamedLock.
 */
package arc.lock;

import java.util.HashMap;

public final class LockTable {

    static {
        new HashMap<NamedLock, NamedLock>();
    }

  }
