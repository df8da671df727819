package archive;

import java.util.LinkedList;

/**
 * Shared static queue of channels waiting to be forced, served by at most maxThreads workers.
 */
public class ForceQueue {

	private static LinkedList queue = new LinkedList();

	private static int maxThreads = 8; // the maximum number of threads that will be spawned
	private static int threadCount; // the number of threads currently running
	private static int waitingCount; // the number of threads which are out of work and are waiting to receive work
	private static boolean stopRequested;

	private static long totalRequests = 0; // total instances where a channel has been put on the queue

	public static synchronized void enqueue(ForcedChannel chan) { // add a channel to the queue

		queue.add(chan);

		totalRequests++; // increment total request count

		// if there are no threads waiting for work and there is room for another to work
		if (waitingCount == 0 && threadCount < maxThreads) {
			(new Thread(new ForceWorker(), "Async File Channel Force")).start(); // spawn a new worker thread
			threadCount += 1; // increment thread counter
		}

		// if there is any threads waiting for work, call them
		if (waitingCount > 0) {
			ForceQueue.class.notifyAll();
		}

	}

	public static synchronized void remove(ForcedChannel chan) {
		queue.remove(chan);
	}

	protected static synchronized void threadExited() { // receive notice that a channel worker has exited
		threadCount -= 1;
	}

	public static synchronized ForcedChannel take() { // remove the top item on the queue

		if (!queue.isEmpty()) { // if there is items already waiting on the queue then return the first to process
			return (ForcedChannel) queue.removeFirst();
		}

		// Counted before waiting so enqueue sees an idle worker and does not spawn another.
		waitingCount++; // notify anyone who wants to know that we are waiting for work

		try {

			while (queue.isEmpty()) { // while there is nothing on the queue and a stop has not been requested

				if (stopRequested) {
					return null;
				}

				try { // WAIT FOR A CHANNEL TO BE ADDED
					ForceQueue.class.wait(); // (while we are waiting, this thread will be "unlocked" from this synchronised method)
				} catch (Throwable e) {
				}

				// Lets a worker retire if the count has gone above the limit; the count is lowered
				// here.
				if (threadCount > maxThreads) { // only proceed if there is not too many channel threads currently working
					threadCount -= 1;
					return null;
				}

				// A stop is seen before waiting and after a wakeup, and only while the queue is empty.
				if (stopRequested) {
					return null;
				}

			}

		} finally {
			waitingCount--; // this will decrement even if an exception occurs
		}

		return (ForcedChannel) queue.removeFirst(); // remove the top item on the queue

	}

	public static synchronized void shutDown() {
		stopRequested = true;
		ForceQueue.class.notifyAll();
	}

}
