/*
 * Packs primitives into byte arrays big-endian and reads them back. Write methods store from index
 * i, most significant byte first, and return the index after the last byte, so calls can be
 * chained to lay out consecutive fields. Read methods take the start index and do not advance it.
 */
package archive;

import java.nio.charset.Charset;

public final class ByteUtil {

	static {
		Charset.forName("UTF-8");
	}
	
	public static int writeBoolean(byte[] b, int i, boolean boolvar) {
		b[i++] = (boolvar) ? (byte) 1 : (byte) 0;
		return i;
	}

	/**
	 * Only the value 1 reads as true; every other byte is false.
	 */
	public static boolean readBoolean(byte[] b, int i) {
		// Reads the byte at index i.
		if(b[i] == (byte) 1) {
			return true;
		} else {
			return false;
		}
	}

	public static int writeByte(byte[] b, int i, byte bytevar) {
		b[i++] = bytevar;
		return i;
	}

	public static byte readByte(byte[] b, int i) {
		return b[i];
	}

	public static int writeShort(byte[] b, int i, short sint) {
		b[i++] = (byte) (0xff & (sint >> 8));
		b[i++] = (byte) (0xff & sint);
		return i;
	}

	/**
	 * Masking each byte with 0xff stops sign extension, so bytes 0x12 0x34 give 0x1234.
	 */
	static public short readShort(byte[] b, int i) {
		// Reads indexes i and i + 1.
		return (short) (((((b[i]) & 0xff) << 8) | (b[i + 1] & 0xff)));
	}

	/**
	 * Writes only the low 32 bits of lint.
	 */
	static public int writeInt(byte[] b, int i, long lint) {
		b[i++] = (byte) ((lint >> 24) & 0xff);
		b[i++] = (byte) ((lint >> 16) & 0xff);
		b[i++] = (byte) ((lint >> 8) & 0xff);
		b[i++] = (byte) (lint & 0xff);
		return i;
	}

	public static int readInt(byte[] b, int i) {
		return ((b[i++] & 0xff) << 24) | ((b[i++] & 0xff) << 16)
				| ((b[i++] & 0xff) << 8) | (b[i] & 0xff);
	}

	static public int writeLong(byte[] b, int i, long lint) {
		b[i++] = (byte) ((lint >> 56) & 0xff);
		b[i++] = (byte) ((lint >> 48) & 0xff);
		b[i++] = (byte) ((lint >> 40) & 0xff);
		b[i++] = (byte) ((lint >> 32) & 0xff);
		b[i++] = (byte) ((lint >> 24) & 0xff);
		b[i++] = (byte) ((lint >> 16) & 0xff);
		b[i++] = (byte) ((lint >> 8) & 0xff);
		b[i++] = (byte) (lint & 0xff);
		return i;
	}

	public static long readLong(byte[] b, int i) {
		// Bytes are widened to long before shifting, since an int shift wraps its distance modulo
		// 32.
		return ((long) (b[i++] & 0xff) << 56) | ((long) (b[i++] & 0xff) << 48)
				| ((long) (b[i++] & 0xff) << 40)
				| ((long) (b[i++] & 0xff) << 32)
				| ((long) (b[i++] & 0xff) << 24)
				| ((long) (b[i++] & 0xff) << 16)
				| ((long) (b[i++] & 0xff) << 8) | (long) (b[i] & 0xff);
	}

}
