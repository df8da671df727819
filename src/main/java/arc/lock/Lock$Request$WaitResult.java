/*
 * Four outcomes a lock request wait can end with.
 */
package arc.lock;

enum Lock$Request$WaitResult {
            WARNING, TIMEOUT, GRANTED, NOT_GRANTED;
        }
