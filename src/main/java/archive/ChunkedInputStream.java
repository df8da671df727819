/*
 * Decodes a chunked body from the source stream. remaining counts the bytes left in the current
 * chunk. When it reaches zero, readChunkHeader reads the next hex size line, and it sets eof on a
 * zero-size chunk. Both read methods call it first and cap each read at remaining, so chunk
 * headers never end up in the returned data.
 */
package archive;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public final class ChunkedInputStream extends InputStream {
	
	private InputStream source;
	private long remaining;
	private StringBuffer line;
	private boolean eof;
	
	public ChunkedInputStream(InputStream source) {
		super();
		this.source = source;
		this.remaining = 0L;
		this.line = new StringBuffer();
		this.eof = false;
	}
	
	@Override
	public final int read() throws IOException {
		this.readChunkHeader();
		if(this.eof) return -1;
		int b = this.source.read();
		if(b == -1) return -1;
		this.remaining--;
		if(this.remaining == 0L) this.readChunkHeader();
		return b;
	}
	
	@Override
	public final int read(byte b[], int off, int len) throws IOException {
		this.readChunkHeader();
	    if(this.eof) return -1;
		int read = -1;
		// Note: remaining will always be > 0 after calling readChunkHeader().
		int l = len;
		while(l > 0) {
			int x = l;
			if(l > this.remaining) x = (int)this.remaining;
			int r;
			// If the source ends before the chunk is complete, that is an error, not a normal end.
			if((r = this.source.read(b, off, x)) == -1) throw new EOFException("Unexpected end of chunked stream");
			if(r > 0) {
				if(read == -1) {
					read = r;
				} else {
					read += r;
				}
				off += r;
				l -= r;
				this.remaining -= (long)r;
				if(this.remaining == 0L) {
					this.readChunkHeader();
				    if(this.eof) break;
				}
			}
		}
		
		return read;
	}
	
    private void readChunkHeader() throws IOException {
        try {
        	if(this.eof) return;
        	if(this.remaining != 0L) return;
        	String line = null;
    		// Blank lines, such as the CRLF after each chunk's data, come back as null and are
    		// skipped; the end of the source throws EOFException.
    		for(line = this.readLine(this.source); line == null; line = this.readLine(this.source));
    		int space;
    		// Text after the first space is dropped before hex parsing, so "1a ext" gives 26.
    		this.remaining = Long.parseLong((space = line.indexOf(' ')) == -1 ? line : line.substring(0, space), 16);
    		if(this.remaining == 0L) this.eof = true;
        } catch(Throwable x) {
            throw new IOException("Failed with chunked input stream: " + x.getLocalizedMessage());
        }
    }

	private String readLine(InputStream is) throws IOException {
		line.setLength(0);
		LineReader.readLine(is, this.line, true);
		String s;
		if((s = this.line.toString()).length() == 0) return null;
		return s;
	}
	
}
