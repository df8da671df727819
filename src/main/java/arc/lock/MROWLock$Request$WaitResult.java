/*
 * Four outcomes a multi-reader lock request wait can end with.
 */
package arc.lock;

enum MROWLock$Request$WaitResult {
            WARNING, TIMEOUT, GRANTED, NOT_GRANTED;
        }
