package archive;

import arc.message.DimeRecord;

import java.io.IOException;

/**
 * The DimeReader interface enables iteration over DIME(tm) records even when the DIME(tm) records
 * are not available in a single place (patched together from multiple streams, PartList, etc.)
 */
public interface DimeReader {
	/**
	 * Indicates the approximate number of records remaining in this reader.
	 * 
	 * @return Remaining records.
	 */
	int remaining();

	/**
	 * Indicates whether or not any Parts remain in this message.
	 * 
	 * @return true if this message has one or more remaining Parts.
	 */
	boolean hasNext();

	/**
	 * Implementations return the next part of the message.
	 * 
	 * @return Next part of this message.
	 */
	Part nextPart() throws DimeRecord.ExInvalidDIMEFormat, IOException;

	/**
	 * Call close() once the DIME message has been completely processed (i.e. once all parts have been
	 * traversed a return from <code>nextPart()</code> is null). Attempts to read from any Parts returned from this
	 * DIME message after close() has been called is undefined.
	 */
	void close() throws DimeRecord.ExInvalidDIMEFormat, IOException;

	/**
	 * End-of-message flag. PartList always reports false and ignores setEnded.
	 */
	boolean isEnded();

	void setEnded(boolean ended);
}
