/*
 * Presents data decrypted by a cipher as an InputStream. Subclasses supply raw bytes through
 * fillInput and release resources in finishCipher, and the public cipher field must be set before
 * the first read because the constructor leaves it null. readCipher holds one cipher output chunk
 * in pending and hands it out across calls; when input ends, doFinal supplies the last chunk. The
 * array read loops until the request is filled, input ends, or fillInput reports zero bytes.
 */
package archive;

import java.io.IOException;
import java.io.InputStream;

import javax.crypto.Cipher;

public abstract class CryptoInputStream extends InputStream
{
   public byte[] header;
   public Cipher cipher;
   private byte[] inputBuffer = new byte[16384];
   private byte[] pending = null;
   private int pendingOffset;
   public int available;
   private byte[] singleByte = new byte[1];

   public CryptoInputStream(byte[] header)
   {
      this.cipher = null;
      this.header = header;
   }

   @Override
   public int read()
       throws IOException
   {
      int numRead;
      // Reads through the array method, so single-byte reads share the pending buffer; the byte
      // comes back as 0 to 255, e.g. -1 becomes 255.
      if ((numRead = read(singleByte, 0, 1)) != 1)
         return -1;
      byte c = singleByte[0];
      if (c < 0)
         return ((int) c) + 256;
      else
         return (int) c;
   }

   @Override
   public int read(byte[] buf, int offset, int length)
       throws IOException
   {
      int requested = length;
      while (requested > 0)
      {
         int numRead;
         if ((numRead = readCipher(buf, offset, requested)) == -1)
         {
            // End of stream is reported only if nothing was copied in this call; otherwise the
            // partial count is returned.
            if (length == requested)
               return -1;
            else
               return length - requested;
         }
         else if (numRead == 0)
         {
            // Zero from fillInput means no data is ready yet, so the bytes gathered so far are
            // returned, which may be none.
            return length - requested;
         }
         requested -= numRead;
         offset += numRead;
      }
      return length;
   }

   private int readCipher(byte[] buf, int offset, int requested)
       throws IOException
   {
      try
      {
         // A chunk too short to complete a cipher block yields no output, so more is read.
         while (pending == null)
         {
            int numRead = fillInput(inputBuffer);
            if (numRead == -1)
            {
               pending = cipher.doFinal();
               pendingOffset = 0;
            }
            else if (numRead == 0)
            {
               return 0;
            }
            else
            {
               pending = cipher.update(
                    inputBuffer, 0, numRead);
               if (pending.length == 0)
                  pending = null;
               pendingOffset = 0;
            }
         }
      }
      catch (Throwable exc)
      {
         // Cipher failures such as bad padding reach the caller as an IOException.
         throw new IOException(exc);
      }
      // An empty doFinal result at the end of input ends the stream.
      if (pending == null || pending.length == 0)
         return -1;
      int numRead = requested;
      int remaining;
      if (numRead > (remaining = (pending.length - pendingOffset)))
         numRead = remaining;
      System.arraycopy(
           pending, pendingOffset, buf, offset, numRead);
      pendingOffset += numRead;
      // Dropping a drained chunk makes the next call fetch fresh input.
      if (pendingOffset == pending.length)
         pending = null;
      return numRead;
   }

   @Override
   public void close()
   {
      finishCipher();
   }

   protected abstract int fillInput(byte[] buffer)
        throws IOException;

   protected abstract void finishCipher();
}
