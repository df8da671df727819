/*
 * OutputSink used by the cat command. It copies one asset's content stream into memory, decodes it
 * with the given charset, prints it, and keeps the decoded text in content for the caller to
 * return.
 */
package archive;

import arc.streams.StreamCopy;

import java.io.IOException;
import java.io.PrintStream;

final class ContentPrinter implements OutputSink {
    String content;

    private PrintStream out;
    
    private String encoding;

    public ContentPrinter(PrintStream out, String encoding) {
        this.out = out;
        this.encoding = encoding;
    }
    
    @Override
    public final void writeTo(MetaInputStream source, String meta) throws IOException {
        // The initial capacity comes from the stream's remaining byte count; the buffer can grow
        // beyond it.
        GrowableByteOutputStream bos = new GrowableByteOutputStream((int) source.remaining());
        bos.setCharset(this.encoding);
        StreamCopy.copySource(source, bos);
        this.content = bos.decode();
        this.out.print(this.content);
    }

    @Override
    public final int getCapacity() {
        return 1;
    }

    @Override
    public final int getSize() {
        return 1;
    }

    @Override
    public final void close() {
    }
}
