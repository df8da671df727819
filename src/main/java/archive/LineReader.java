package archive;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public final class LineReader extends StreamBase {
	public InputStream input;
	public StringBuffer buffer;
	public boolean first;
	
	public LineReader(InputStream in) {
		super();
		// Wrap stream in a buffered input stream.
		input = new WrapperInputStream(new BufferedInputStream(in, 512)); 
		buffer = new StringBuffer();
		first = true;
	}
	
	public final boolean readNext() throws IOException {
		if(first) {
			// Clear the buffer.
			this.buffer.setLength(0);
		} else {
			first = true;
		}
		position = 0;
		return readLine(this.input, this.buffer, false);
	}
	
	/**
	 * Appends to the buffer up to LF or CRLF, excluding the terminator. A CR followed by another
	 * byte drops both bytes. At EOF it returns false, or throws if the flag is set.
	 */
	public static boolean readLine(InputStream in, StringBuffer buffer, boolean screwExceptions) throws IOException {
		int b;
		boolean work = true;
		while(work) {
				if((b = in.read()) == -1)	{if(screwExceptions) throw new EOFException(); else return false;}
			else if(b == 10)				work = false;
			else if(b == 13) {
				if((b = in.read()) == 10)	work = false;
			} else							buffer.append((char)b);
		}
		// The result reflects the whole buffer, including text from earlier calls.
		if(buffer.length() == 0) {
			// The buffer either never had anything in it from the start, or
			// there were two empty lines before EOF. Either way return same:
			return false;
		} else {
			// There is content from an un-emptied buffer, or a new line was
			// reach and now it has content. Either way return same:
			return true;
		}
	}
	
	private int position;
	
	private StringBuffer current = new StringBuffer();
	
	public final String readLine() {
		this.parseBuffer(false);
		if(current.length() == 0) return null; else return current.toString();
	}
	
	public final String readLineKeepSpace() {
		this.parseBuffer(true);
		if(current.length() == 0) return null; else return current.toString();
	}
	
	/**
	 * Skips leading spaces, then collects characters into current starting from position.
	 */
	private void parseBuffer(boolean keepSpaces) {
		current.setLength(0);
		if(this.position == this.buffer.length()) return;
		boolean work = true;
		char c;
		while(work) {
			if(this.position == buffer.length()) {
				return;
			} else if((c = buffer.charAt(this.position)) != ' ') {	// SP	32
				work = false;
			} else {
				this.position++;
			}
		}
		// Record characters until the next CR, or the next space unless spaces are kept.
		work = true;
		while(work) {
			if(this.position == buffer.length()) {
				return;
			} else if((c = buffer.charAt(this.position++)) == '\r') {	// CR	13
				break;
			} else if(c == ' ' && !keepSpaces) {			// SP	32
				break;
			} else {
				this.current.append(c);
			}
		}
	}
	
}
