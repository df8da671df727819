package arc.lifecycle;

/**
 * This interface should be implemented by resources that can be aborted while
 * in use.
 * 
 */
public interface CanBeAborted {

    /**
     * Abort status reported by a resource, including whether aborting is supported at all.
     */
    public enum State {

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
}
