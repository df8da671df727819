package arc.lifecycle;

/**
 * Abort status reported by a resource, including whether aborting is supported at all.
 */
public enum CanBeAborted$State {

        /**
         * The resource does not support this feature.
         */
        NOT_SUPPORTED,

        /**
         * The current operation on the resource has been requested to abort.
         */
        ABORTED,

        /**
         * The resource abort feature is not exercised.
         */
        NOT_ABORTED;
    }
