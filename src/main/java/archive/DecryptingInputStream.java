package archive;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.crypto.Cipher;

/**
 * Decrypts a stream written by CipherUtil.processStream: a two-byte initialisation vector length,
 * the vector, then the cipher text. An 8-byte vector is CipherUtil's triple DES cipher, a 16-byte
 * one its AES cipher.
 */
public final class DecryptingInputStream extends CryptoInputStream
{
   private final InputStream in;

   public DecryptingInputStream(InputStream in, byte[] key)
      throws IOException
   {
      super(readHeader(in));
      this.in = in;
      // The vector length picks the cipher: 8 bytes selects triple DES (3), any other length AES
      // (2).
      this.cipher = CipherUtil.createCipher(header.length == 8 ? 3 : 2, Cipher.DECRYPT_MODE, key, header);
   }

   /**
    * The initialisation vector at the start of the stream.
    */
   static byte[] readHeader(InputStream in)
      throws IOException
   {
      DataInputStream din = new DataInputStream(in);
      // The length prefix is an unsigned big-endian short, from 0 to 65535. readFully throws
      // EOFException on a short stream.
      byte[] iv = new byte[din.readUnsignedShort()];
      din.readFully(iv);
      return iv;
   }

   @Override
   protected int fillInput(byte[] buffer)
      throws IOException
   {
      return in.read(buffer);
   }

   @Override
   protected void finishCipher()
   {
      try
      {
         // The source is closed when the cipher finishes. A failure to close is ignored, so
         // decryption still completes.
         in.close();
      }
      catch (IOException e)
      {
      }
   }
}
