package arc.nxml;

import archive.Placeholder;

public final class XmlUTF8Reader
{
        /**
         * One shared instance created when the class loads.
         */
        private static final Placeholder PLACEHOLDER;
        static {
                PLACEHOLDER = new Placeholder();
        }
}
