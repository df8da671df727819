/*
 * When called back on completion, asks the server to abort the given task if possible, and always
 * disconnects afterwards.
 */
package archive;

/*
 * A utility used to abort pending tasks owned by a particular session
 */
public final class TaskAborter implements Callback {
	private ServerConnection session;
	private long     taskId;
	private boolean  aborted;
	protected TaskAborter(ServerConnection session, long taskId) {
		this.session = session;
		this.taskId  = taskId;
		this.aborted = false;
	}
	@Override
	public final void onComplete() {
		// The abort is sent over a copy of the session, not the owning session, and finally closes
		// that copy.
		ServerConnection session = this.session.copyConnection(true);
		try{
			XmlSource xml = new XmlSource();
			xml.writeLong("id", taskId);
			xml.writeBoolean("if-possible", true);
			try {
				session.execute("system.session.task.abort", xml.toText());
			}catch(Throwable error){
			}
		}finally{
			session.disconnect();
		}
	}
}
