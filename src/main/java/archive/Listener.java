/*
 * Callback receiving an event's name, its id and an associated TclObject.
 */
package archive;

import tcl.lang.TclObject;

public interface Listener {

	void onEvent(String evtName, String evtId, TclObject ref);
}
