package archive;

public interface Listener {

	/**
	 * Called with an event name, its id and the payload reference.
	 */
	void onEvent(String evtName, String evtId, Payload ref);
}
