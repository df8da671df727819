package archive;

/**
 * Worker thread that takes channels from ForceQueue and forces each one until take returns null.
 */
public final class ForceWorker implements Runnable {

	protected ForceWorker() {}

	@Override
	public final void run() {

		try {

			ForcedChannel forcedChannel = ForceQueue.take();

			while (forcedChannel != null) { // while there is something to do

				try {

					// A false result means the channel was closed, so it is skipped without
					// forcing.
					if (forcedChannel.acquire(false)) {

						try {
							forcedChannel.channel.force(forcedChannel.syncMetaData);
						} catch (Throwable e) {
							// errors while forcing are ignored
						} finally {
							forcedChannel.release();
						}

					}

				} finally {
					// Cleared even when skipped, so the channel can be queued again.
					forcedChannel.clearQueued();
				}

				forcedChannel = ForceQueue.take(); // remove the top item on the queue

			}

		} catch (Throwable e) { // on any error this thread exits
			// Only reached when an exception escapes the loop; a normal null exit does not call
			// this.
			ForceQueue.threadExited(); // notify the ForceQueue that this thread has exited
		}

	}

}
