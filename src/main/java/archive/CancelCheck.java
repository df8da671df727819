/*
 * Turns a transfer listener's cancelled flag into a StatusCheck whose isReady answers true once
 * cancelled.
 */
package archive;

final class CancelCheck implements StatusCheck {
	private TransferProgressListener listener;
	CancelCheck(NetworkSession session, TransferProgressListener listener){
		this.listener = listener;
	}
	@Override
	public final boolean isReady() {
		return listener.isCancelled();
	}
}
