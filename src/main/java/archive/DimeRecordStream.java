package archive;

import arc.message.DimeRecord;
import arc.network.ExIO;

import java.io.IOException;

/*
 * As the name implies, DimeRecordStream is a stream built around a DIME(tm) record. This is to allow easy
 * and uniform reading of the content of a record.
 */
final class DimeRecordStream extends MetaInputStream {
	public DimeRecordStream(DimeRecord rec) {
		this.record = rec;
	}

	@Override
	public final long remaining() {
		// After close() the record is null, and remaining and totalLength report 0. While open,
		// totalLength is -1 because the length is not known up front.
		if (record == null) {
			return 0;
		}
		return record.recordLength;
	}

	@Override
	public final long totalLength() {
		if (record == null) {
			return 0;
		} else {
			return -1;
		}
	}

	@Override
	public final void close() throws IOException {
		try {
			if (record != null) {
				record.close();
				record = null;
			}
		} catch (Throwable t) {
			throw new IOException(t.getMessage());
		}
	}

	/**
	 * Must not be called after close(), since the record is then null.
	 */
	@Override
	public final int read() throws IOException {
		return record.read();
	}

	@Override
	public final int read(byte[] b, int ofs, int len) throws ExIO {
		// IOExceptions are rewrapped as ExIO and keep only the message.
		try {
			return record.read(b, ofs, len);
		} catch (IOException ioe) {
			throw new ExIO(ioe.getMessage());
		}
	}

	private DimeRecord record;
}
