package arc.archive.ca.impl.io;

import java.io.IOException;

/**
 * A chunk's data does not match the CRC its header gives.
 */
public class CRCError extends IOException {

	/**
	 * The message is fixed and names no chunk or position.
	 */
	public CRCError() {
		super("Archive is corrupt: chunk CRC does not match");
	}
}
