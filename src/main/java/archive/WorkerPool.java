/*
 * Runs submitted tasks on up to a fixed number of worker threads, each running the shared
 * TaskBody. submit blocks in acquireWorker until fewer than the maximum are active, then hands the
 * task to an idle or new worker. pending counts each task from submission until its worker is
 * released, and awaitTermination waits for it to reach zero. The first worker failure is kept and
 * rethrown to later submit and awaitTermination calls.
 */
package archive;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/** A pool of worker threads that can be reused. */
public final class WorkerPool {

	private int maxWorkers;
	private String threadName;
	private LinkedList workers;
	private LinkedList idleWorkers;
	private TaskBody task;

	private boolean terminated;
	private int active, pending;
	private Throwable failure;

	public WorkerPool(String threadName, int workers, TaskBody task)
	{ this(threadName, workers, null, task); }
	
	private WorkerPool(String threadName, int workers, Environment env, TaskBody task)
	{
		this.threadName = threadName;
		this.maxWorkers = workers;
		this.task = task;
	}

	/** Hands off the task to a worker. */ 
	public final void submit(Object task) {
		Worker worker = acquireWorker();
		if ( ! worker.offer(task) ) 
			releaseWorker();
	}

	/** Blocks until no pending tasks remain in the queue. */
	public final synchronized void awaitTermination() {
		while ( pending > 0 ) {
			try { wait(); } catch ( Throwable e ) {
			}
		}
		if ( failure != null )
			throw sneakyThrow(failure);
	}

	private synchronized List terminate() {
		terminated = true;
		if ( workers == null )
			return null;
		return new ArrayList(workers);
	}

	/** Stops all workers. */  
	public final void stopWorkers() {
		// The copy is taken under the lock, so close runs on each worker without the pool's
		// monitor held.
		List workers = terminate();
		if ( workers != null ) {
			for ( Object w : workers )
				((Worker)w).close();
		}
	}

	private synchronized Worker acquireWorker() {
		try {
			if ( terminated )
				throw new Exception("Processor has been terminated");
			if (failure != null)
				throw failure;
			// pending rises before the wait, so awaitTermination also waits for submitters still
			// blocked here.
			pending++;
			// With a maximum below one, this loop never exits.
			while ( active >= maxWorkers ) {
				try { 
					wait();
				}
				catch ( Throwable t ) { 
				}
			}

			Worker worker = null;
			// Idle workers are reused first; a new thread named threadName is started only when
			// none is idle.
			if ( Util.isEmpty(idleWorkers) ) {
				worker = new Worker(this, task);
				Thread t = new Thread(worker, threadName);
				t.start();
				if ( workers == null ) workers = new LinkedList();
				workers.add(worker);
			}
			else {
				worker = (Worker)idleWorkers.removeFirst();
			}
			active++;
			return worker;
		} catch ( Throwable t ) {
			throw sneakyThrow(t);
		}
	}

	private synchronized void releaseWorker() {
		// Like onWorkerFailed, this notifies, so threads blocked in wait are woken
		// here.
		active--;
		pending--;
		notifyAll();
	}

	synchronized void onWorkerFailed(Worker worker, Throwable t) {
		if ( idleWorkers == null ) idleWorkers = new LinkedList();
		idleWorkers.add(worker);
		active--;
		pending--;
		// Only the first failure is kept; later ones still free their slot but are dropped.
		if ( failure == null ) failure = t;
		notifyAll();
	}

	synchronized void removeWorker(Worker worker) {
		workers.remove(worker);
	}

	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T)t;
	}
}
