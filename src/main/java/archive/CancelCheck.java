package archive;

final class CancelCheck implements StatusCheck {
	private ProgressListener listener;
	CancelCheck(NetworkSession session, ProgressListener listener){
		this.listener = listener;
	}
	@Override
	public final boolean isReady() {
		return listener.isCancelled();
	}
}
