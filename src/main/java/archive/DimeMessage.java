package archive;

import arc.message.DimeRecord;
import arc.network.ExIO;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * DIME(tm) message encapsulation class, that enables iteration over the component parts of a
 * DIME(tm) message.
 */
public final class DimeMessage implements DimeReader {
	/**
	 * Creates a new DIME(tm) message based on the input stream in.
	 */
	public DimeMessage(DataInputStream in) {
		this.input = in;
	}

	/**
	 * Indicates whether or not any Parts remain in this message.
	 * 
	 * @return true if this message has one or more remaining Parts.
	 */
	@Override
	public final boolean hasNext() {
		// With no input stream, there is nothing to read.
		if (input == null) {
			return false;
		} else if (first) {
			/*
			 * When parsing the first time, a call to next() is always
			 * preceded by a call to hasNext(). Always assume that there
			 * will be a next.
			 */
			return true;
		} else if (current == null) {
			return false;
		} else if (current.isMessageEnd()) {
			/*
			 * Stop looking here... We have seen the End flag.
			 */
			return false;
		}
		return true;
	}

	/**
	 * Returns the next part of this message, or null if none remain.
	 * 
	 * @return Next part of this message.
	 */
	@Override
	public final Part nextPart() throws DimeRecord.ExInvalidDIMEFormat, IOException {
		if (!hasNext()) {
			return null;
		}
		/*
		 * Read the next chunk from the message.
		 */
		try {
			// A record is read from the stream only when next() is called.
			current = new DimeRecord(input);
		} catch (IOException e) {
			// Clearing first means that a failed initial read makes hasNext() false afterwards,
			// instead of assuming another record.
			first = false;
			throw new ExIO(e.getMessage());
		}
		/*
		 * If we are at beginning of message, then the current chunk must be
		 * flagged as such.
		 */
		if (first) {
			if (!current.isMessageBegin()) {
				throw new DimeRecord.ExInvalidDIMEFormat("Expected beginning of DIME record.");
			}
			first = false;
		}
		int type = current.getTypeFormat();
		String mimeType = current.getName();
		// Format 0 (UNCHANGED) and format 3 (unknown) are rejected. Format 4 becomes type 1 with a
		// generic binary MIME type. Formats 1 and 2 are kept as they are.
		switch (type) {
		case 0:
			throw new DimeRecord.ExInvalidDIMEFormat("The first chunk of a record cannot be of type UNCHANGED.");
		case 3:
			throw new DimeRecord.ExInvalidDIMEFormat("Payloads of unknown type not supported.");
		case 4:
			type = 1;
			mimeType = "application/octet-stream";
			break;
		case 1:
			type = 1;
			break;
		case 2:
			type = 2;
			break;
		}
		/*
		 * Now we have a good, single-chunk (type, mimeType). Create a Part object to
		 * encapsulate it.
		 */
		Part p = new Part(type, mimeType, new DimeRecordStream(current));

		// Starts at -1 and drops by one per part returned. remaining() reports this value, e.g. -3
		// after two parts.
		index--;

		return p;
	}

	/**
	 * Call close() once the DIME(tm) message has been completely processed (i.e. once all parts have been
	 * traversed a return from <code>next()</code> is null). Attempts to read from any Parts returned from this
	 * DIME(tm) message after close() has been called is undefined.
	 */
	@Override
	public final void close() throws DimeRecord.ExInvalidDIMEFormat, IOException {
		// Once current is cleared, hasNext() is false unless no record has been read yet. The loop
		// therefore reads and closes records only when close() comes before the first next().
		if (current != null) {
			current.close();
			current = null;
		}
		while (hasNext()) {
			Part cp = nextPart();
			cp.close();
		}
	}

	@Override
	public final int remaining() {
		return index;
	}

	private boolean first = true;
	private DimeRecord current = null;
	private DataInputStream input;

	private Vector chunks = null;
	private int chunkCount = 0;
	private int index = -1;

	private boolean ended = false;

	private TransferProgressListener pending = null;

	@Override
	public final void setEnded(boolean ended) {
		this.ended = true;
	}

	@Override
	public final boolean isEnded() {
		return ended;
	}
}
