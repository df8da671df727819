package archive;

final class CancelCheck implements StatusCheck {
	private ProgressListener2 listener;
	CancelCheck(NetworkSession session, ProgressListener2 listener){
		this.listener = listener;
	}
	@Override
	public final boolean isReady() {
		return listener.isCancelled();
	}
}
