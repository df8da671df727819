/*
 * Two constants, WAIT then ABORT, with ordinals 0 and 1.
 */
package arc.queue;

public enum PriorityQueueGate$ShutAction
{
        WAIT,
        ABORT
}
