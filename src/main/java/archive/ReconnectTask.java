/*
 * Runs one SessionManager.reconnectDialog call on the Swing event thread and keeps its result and
 * any thrown failure. The thread waiting in invokeAndWait reads both afterwards; the result starts
 * false and the failure starts null.
 */
package archive;

final class ReconnectTask implements Runnable {
    private String reason;
    private boolean result;
    private Throwable failure;

    public ReconnectTask(String reason) {
        this.reason = reason;
        this.result = false;
        this.failure = null;
    }

    public final boolean getResult() {
        return this.result;
    }

    public final Throwable getFailure() {
        return this.failure;
    }

    @Override
    public final void run() {
        try {
            this.result = SessionManager.reconnectDialog(this.reason);
        } catch (Throwable t) {
            this.failure = t;
        }
    }
}
