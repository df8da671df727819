/*
 * A final class whose only code is a static initializer.
 */
package arc.event;

import java.util.HashSet;

public final class EventType {

	static {
		new HashSet<>();
	}

}
