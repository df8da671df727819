package archive;

import java.security.SecureRandom;

/**
 * Random byte arrays, e.g. the initialisation vectors of CipherUtil's ciphers.
 */
public final class RandomBytes
{
   private static final SecureRandom RANDOM = new SecureRandom();

   /**
    * Fresh bytes from one shared SecureRandom, which is thread-safe; length 0 gives an empty
    * array.
    */
   public static byte[] generate(int length)
   {
      byte[] bytes = new byte[length];
      RANDOM.nextBytes(bytes);
      return bytes;
   }
}
