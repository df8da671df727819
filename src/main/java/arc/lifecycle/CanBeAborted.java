package arc.lifecycle;

/**
 * This interface should be implemented by resources that can be aborted while
 * in use.
 * 
 */
public interface CanBeAborted {
}
