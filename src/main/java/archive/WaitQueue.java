/*
 * A blocking FIFO queue: put appends an item and wakes one waiter, and take blocks until an item
 * exists, then removes the oldest.
 */
package archive;

import java.util.LinkedList;

public final class WaitQueue {
    private LinkedList items = new LinkedList();

    public final synchronized void put(Object obj) {
        this.items.add(obj);
        notify();
    }

    public final synchronized Object take() {
        // The loop rechecks after each wake-up, and an interrupt is swallowed, so take keeps
        // waiting.
        while (this.items.isEmpty()) {
            try {
                wait();
            } catch (Throwable e) {
            }
        }
        return this.items.removeFirst();
    }
}
