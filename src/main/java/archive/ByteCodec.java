/*
 * Packs and unpacks big-endian integers in byte arrays, most significant byte first. The put
 * methods return the offset just past the written bytes, so callers can chain writes, as toBytes
 * in CipherUtil does.
 */
package archive;

import java.nio.charset.Charset;

public final class ByteCodec
{
   static
   {
      // Looks up the UTF-8 charset once when the class loads; the returned Charset is not kept.
      Charset.forName("UTF-8");
   }

   public static int putShort(byte[] buf, int offset, short val)
   {
      buf[offset++] = (byte) (val >> 8);
      buf[offset++] = (byte) val;
      return offset;
   }

   /**
    * Writes only the low 16 bits of an int; e.g. 0x12345 becomes the bytes 0x23, 0x45.
    */
   public static int putLowShort(byte[] buf, int offset, int val)
   {
      buf[offset++] = (byte) (val >> 8);
      buf[offset++] = (byte) val;
      return offset;
   }

   /**
    * Returns an unsigned value from 0 to 65535, because masking with 0xFF stops sign extension;
    * e.g. bytes 0xFF, 0xFE give 65534, not a negative number.
    */
   public static int readShort(byte[] buf, int offset)
   {
      int upper = ((int) buf[offset++]) & 0xFF;
      int lower = ((int) buf[offset]) & 0xFF;
      return (upper << 8) | lower;
   }

   /**
    * The result is signed, so a first byte of 0x80 or more yields a negative int.
    */
   public static int readInt(byte[] buf, int offset)
   {
      int byte3 = ((int) buf[offset++]) & 0xFF;
      int byte2 = ((int) buf[offset++]) & 0xFF;
      int byte1 = ((int) buf[offset++]) & 0xFF;
      int byte0 = ((int) buf[offset]) & 0xFF;
      return (byte3 << 24) | (byte2 << 16) | (byte1 << 8) | byte0;
   }

   public static long readLong(byte[] buf, int offset)
   {
      // Each byte is widened to long before shifting, because an int shift count wraps at 32 and
      // would drop the upper four bytes.
      long byte7 = (long) (((int) buf[offset++]) & 0xFF);
      long byte6 = (long) (((int) buf[offset++]) & 0xFF);
      long byte5 = (long) (((int) buf[offset++]) & 0xFF);
      long byte4 = (long) (((int) buf[offset++]) & 0xFF);
      long byte3 = (long) (((int) buf[offset++]) & 0xFF);
      long byte2 = (long) (((int) buf[offset++]) & 0xFF);
      long byte1 = (long) (((int) buf[offset++]) & 0xFF);
      long byte0 = (long) (((int) buf[offset]) & 0xFF);
      return (byte7 << 56) | (byte6 << 48) | (byte5 << 40)
           | (byte4 << 32) | (byte3 << 24) | (byte2 << 16)
           | (byte1 << 8) | byte0;
   }
}
