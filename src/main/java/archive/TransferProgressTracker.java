/*
 * Shows transfer progress on the console and lets the user abort. activeCount rises on every
 * progress call and falls on every finish call. The call that lifts it from 0 resets the byte
 * total and start time and pushes a fresh AbortState as a terminal mode. The call that returns it
 * to 0 restores the connected display and drops the flag. checkpoint adds bytes for the rate
 * display and throws AbortedException once the pushed AbortState has been completed.
 */
package archive;

final class TransferProgressTracker implements TransferProgressListener {

    private int activeCount;
    /**
     * progress and finish act only while this equals -1, its initial value.
     */
    private long disabledMarker;
    private long bytesTotal;
    private long startTime;
    private AbortState abortFlag;
    private ConsoleSession view;

    public TransferProgressTracker(ConsoleSession view) {
        this.view = view;
        this.activeCount = 0;
        this.disabledMarker = -1L;
        this.bytesTotal = 0L;
        this.startTime = 0L;
    }

    @Override
    public final void progress(int percent, long increased) {
        if (this.disabledMarker == -1L) {
            synchronized (this) {
                if (this.activeCount++ == 0) {
                    this.bytesTotal = 0L;
                    this.startTime = Time.currentTimeMillis();
                    this.abortFlag = new AbortState((byte) 0);
                    this.view.terminal.pushMode(this.abortFlag);
                }
            }

            this.view.terminal.reportProgress(percent, increased);
        }

    }

    @Override
    public final void checkpoint(long transferred) {
        synchronized (this) {
            if (this.abortFlag != null) {
                this.abortFlag.throwIfAborted();
            }

            this.bytesTotal += transferred;
            long currTime = Time.currentTimeMillis();
            // Bytes per second since the batch began: 5,000,000 bytes after 2,000 ms gives
            // 2,500,000.
            double rate = (double) this.bytesTotal / ((double) (currTime - this.startTime) / 1000.0D);
            this.view.terminal.reportRate(transferred, rate);
        }
    }

    @Override
    public final void finish() {
        if (this.disabledMarker == -1L) {
            synchronized (this) {
                --this.activeCount;
                if (this.activeCount == 0) {
                    this.view.terminal.showConnected();
                    this.view.terminal.popMode();
                    this.abortFlag = null;
                }
            }

            this.view.terminal.inputBar.finishProgress();
        }

    }

    @Override
    public final boolean isCancelled() {
        // False whenever no batch is active.
        return this.abortFlag != null ? this.abortFlag.isAborted() : false;
    }
}
