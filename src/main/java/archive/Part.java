/*
 * Holds one piece of message content with its type, size and encoding mode, wrapping a
 * MetaInputStream that the constructor may deflate or inflate. Callers either read the stream
 * through getStream or copy it to an output stream with writeTo. After that they call close, which
 * drains any unread bytes and closes the stream.
 */
package archive;

import arc.archive.ArchiveXmlOutput;
import arc.file.matching.FileSystemCompiler;
import arc.message.DimeRecord;
import arc.streams.StreamCopy;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.InflaterInputStream;

public class Part {
	/**
	 * @param compress
	 *            Indicates if content is to be compressed or decompressed.
	 */
	public Part(int type, String contentType, MetaInputStream content, int compress) throws IOException {
		this(type, contentType, content, -1, compress);
	}

	public Part(int type, String contentType, MetaInputStream content) throws IOException {
		// Mode 1 leaves the stream unchanged, and size -1 makes the size come from the stream.
		this(type, contentType, content, 1);
	}

	public Part(int type, String contentType, MetaInputStream content, long contentSize, int compress) throws IOException {
		// Mode 2 wraps the stream in a deflating compressor and mode 3 in an inflater whose output
		// is counted; any other value keeps the stream as given.
		switch (compress) {
		case 2:
			content = DeflateCompressor.compress(content);
			break;
		case 3:
			content = new CountingInputStream(new InflaterInputStream(content));
			break;
		default:
			break;
		}
		this.content = content;
		this.size = contentSize;
		if (this.content != null) {
			this.content.setName(contentType);
			// A size of -1 is replaced by the stream's own totalLength; with a null stream the
			// size stays as passed.
			if (this.size == -1) {
				this.size = this.content.totalLength();
			}
		}
		this.contentType = contentType;
		this.encoding = compress;
	}

	public MetaInputStream getStream() throws DimeRecord.ExInvalidDIMEFormat, IOException {
		return content;
	}

	public void close() throws DimeRecord.ExInvalidDIMEFormat, IOException {
		if (this.content != null) {
			if (content != null) {
				try {
					/*
					 * Drain any unread input before closing.
					 */
					if (content.available() > 0) {
						byte[] buffer = new byte[1024];
						// Reads at most 1024 bytes per call while available() reports data and
						// stops at end of stream; any error while draining is swallowed, so close
						// still runs.
						while (content.available() > 0) {
							int bytesToRead = content.available();
							if (bytesToRead > buffer.length) {
								bytesToRead = buffer.length;
							}
							int bytesRead = content.read(buffer, 0, bytesToRead);
							if (bytesRead == -1) {
								break;
							}
						}
					}
				} catch (Throwable t) {
					// ignore failures while draining
				}
			}
			content.close();
			// Clearing the field makes a second close do nothing.
			content = null;
		}
	}

	@SuppressWarnings("resource")
	public void writeTo(OutputStream out, StatusCheck abortable) throws ArchiveXmlOutput.ExInvalidType,
			FileSystemCompiler.ExTerminated, DimeRecord.ExInvalidDIMEFormat, IOException, InterruptedException {
		// Goes through getStream() so that subclasses overriding it supply the stream. The copy
		// consults abortable while running.
		MetaInputStream content = this.getStream();
		StreamCopy.copyChecked(content, out, abortable);
	}

	public String contentType;
	public long size;
	public int encoding;
	private MetaInputStream content;
}
