package archive;

import arc.archive.ArchiveXmlOutput;
import arc.file.matching.FileSystemCompiler;

import java.io.IOException;
import java.io.OutputStream;

public final class WritablePart extends Part {
	/**
	 * The type passed in is not used: the part is always type 1. Content comes from the writer at
	 * write time, so the Part holds no MetaInputStream.
	 */
	public WritablePart(int type, String contentType, long size, OutputEntryWriter writer) throws IOException {
		this(1, contentType, writer, size, 1);
	}

	private WritablePart(int type, String contentType, OutputEntryWriter writer, long size, int transmitMode) throws IOException {
		// Compress value 1 hits the default branch, so no compression wrapper is applied.
		super(type, contentType, null, size, 1);
		this.writer = writer;
	}

	@Override
	public final void writeTo(OutputStream out, StatusCheck self) throws ArchiveXmlOutput.ExInvalidType, FileSystemCompiler.ExTerminated, IOException,
			InterruptedException {
		// Overridden because getContent() is null here; writing is delegated to the writer.
		this.writer.writeTo(out, self);
	}

	private OutputEntryWriter writer;
}
