/*
 * Writes an OutputEntry's content to a stream, first wrapping the target in a
 * ForwardingOutputStream and passing the abort check through to the entry.
 */
package archive;

import arc.archive.ArchiveXmlOutput;
import arc.file.matching.FileSystemCompiler;

import java.io.IOException;
import java.io.OutputStream;

public class OutputEntryWriter {
	public OutputEntry source;

	public OutputEntryWriter(OutputEntry source) {
		this.source = source;
	}

	public void writeTo(OutputStream out, StatusCheck abortable) throws ArchiveXmlOutput.ExInvalidType,
			FileSystemCompiler.ExTerminated, IOException, InterruptedException {
		out = new ForwardingOutputStream(out);
		source.writeTo(out, abortable);
	}
}
