/*
 * Abstract base with a static TreeMap built at class load and an INPUT/OUTPUT Direction enum.
 */
package arc.network.udp;

import archive.Util;

import java.util.TreeMap;

public abstract class Channel
{
        private static final TreeMap CHANNELS;
        static {
                CHANNELS = new TreeMap();
        }
        /**
         * Equality is identity only; null and non-Channel values fail the instanceof test.
         */
        public boolean equals(Object other) {
                if (!(other instanceof Channel)) {
                        return false;
                }
                return this == other;
        }

    public enum Direction
    {
            INPUT,
            OUTPUT
    }
}
