/*
 * An event that enrolls itself in a scheduler's deadline-ordered list when constructed, and runs
 * once unless it is cancelled first.
 */
package archive;

public abstract class ScheduledEvent {
	private Scheduler scheduler = null;

	long deadline;

	int priority;

	private boolean cancelled;

	public ScheduledEvent(Scheduler s, final int millis) {
		deadline = System.currentTimeMillis() + millis;
		scheduler = s;
		cancelled = false;

		synchronized (scheduler) {
			priority = scheduler.nextId;
			final int sz = scheduler.events.size();
			int idx;

			// The event is inserted after every event with an equal or earlier deadline: deadlines
			// 100, 200, 200 put a new 200 at index 3.
			for (idx = 0; idx < sz; idx++) {
				final ScheduledEvent ev = (ScheduledEvent) scheduler.events
						.elementAt(idx);
				if (deadline < ev.deadline) break;
			}

			scheduler.events.insertElementAt(this, idx);

			if (Thread.currentThread() != scheduler.thread)
				scheduler.notifyAll();
			
		}
	}

	public abstract void run();

	/**
	 * The first call removes the event from the list; any later call returns at once.
	 */
	public final synchronized void cancel() {
		if (cancelled) return;
		else {
			cancelled = true;
		}

		synchronized (scheduler) {
			final int sz = scheduler.events.size();
			for (int i = 0; i < sz; i++) {
				if (scheduler.events.elementAt(i) == this) {
					scheduler.events.removeElementAt(i);
					break;
				}
			}
		}
	}

	/**
	 * Returns 1 if run was called and 0 for a cancelled event.
	 */
	final synchronized int tryRun() {
		if (!cancelled) {
			run();
			return 1;
		}

		return 0;
	}
}
