/*
 * Builds javax.crypto ciphers from a password and pipes streams through them. createCipher picks
 * one of three key setups by type; each hashes the password bytes with a MessageDigest and uses
 * all or the trailing part of the digest as the key. encryptStream instead builds a password-based
 * cipher from the shared static salt and transformation, then hands it to processStream.
 * processStream copies input to output in chunks, writing an IV header first for types 1 to 3 when
 * encrypting. Algorithm names all come from TextUtil.decode.
 */
package archive;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CipherUtil
{
   /**
    * Salt shared by every encryptStream call, used for both the PBE parameter spec and the key
    * spec; set once in the static initializer.
    */
   private static byte[] salt;
   /**
    * Characters passed through TextUtil.decode to name both the secret key factory and the cipher
    * transformation in encryptStream.
    */
   private static char[] transformation;

   static
   {
      salt = new byte[0];
      transformation = new char[0];
   }

   /**
    * cipherMode goes straight to Cipher.init, so 1 encrypts and 2 decrypts. Checked exceptions
    * from setup or I/O are rethrown undeclared through rethrow instead of being wrapped.
    */
   public static void encryptStream(
        int cipherMode,
        char[] password,
        InputStream input,
        OutputStream output)
   {
      try
      {
         Cipher cipher;
         // The selector is the constant 4, so the password-based branch is the one taken; the
         // other cases use the same builders as createCipher.
         switch (4)
         {
            case 1: cipher = digestCipher(cipherMode, toBytes(password), null); break;
            case 2: cipher = aesCipher(cipherMode, toBytes(password), null); break;
            case 3: cipher = tripleDesCipher(cipherMode, toBytes(password), null); break;
            case 4:
            {
               // Password based cipher keyed directly from the password characters
               PBEParameterSpec paramSpec = new PBEParameterSpec(salt, 10000);
               // Uses the same salt and 10000 iterations as paramSpec; 112 is the requested key
               // length in bits.
               PBEKeySpec keySpec = new PBEKeySpec(password, salt, 10000, 112);
               SecretKeyFactory keyFactory =
                    SecretKeyFactory.getInstance(TextUtil.decode(transformation));
               SecretKey key = keyFactory.generateSecret(keySpec);
               cipher = Cipher.getInstance(TextUtil.decode(transformation));
               cipher.init(cipherMode, key, paramSpec);
               break;
            }
            default:
               throw new Exception("Unsupported cipher mode: " + 4);
         }
         // Type 4 matches no case of the header switch in processStream, so no IV header is
         // written for this cipher.
         processStream(cipher, 4, cipherMode, input, output);
      }
      catch (Throwable exc)
      {
         throw rethrow(exc);
      }
   }

   /**
    * When encrypting with types 1 to 3 and the cipher has an IV, it writes a 2-byte big-endian IV
    * length and then the IV, so a reader can rebuild the cipher. The data then passes through
    * cipher.update in 4096-byte chunks, and doFinal emits the last block.
    */
   private static void processStream(
        Cipher cipher,
        int cipherType,
        int cipherMode,
        InputStream input,
        OutputStream output)
        throws IOException,
               BadPaddingException,
               IllegalBlockSizeException
   {
      if (cipherMode == 1)
      {
         switch (cipherType)
         {
            case 1:
            case 2:
            case 3:
            {
               byte[] headerBytes;
               byte[] iv = cipher.getIV();
               headerBytes = new byte[2];
               if (iv == null)
               {
                  ByteCodec.putLowShort(
                       headerBytes, 0, 0);
               }
               else
               {
                  ByteCodec.putLowShort(
                       headerBytes, 0, iv.length);
                  output.write(headerBytes);
                  output.write(iv);
               }
               break;
            }
         }
      }
      byte[] buffer = new byte[4096];
      int numBytes;
      while ((numBytes = input.read(buffer)) != -1)
      {
         // A zero-byte read is skipped. update returns null when a block cipher has too little
         // input to complete a block, and nothing is written then.
         if (numBytes > 0)
         {
            byte[] plainText;
            if ((plainText = cipher.update(
                 buffer, 0, numBytes)) != null)
            {
               output.write(plainText);
            }
         }
      }
      byte[] cipherText;
      // doFinal adds padding when encrypting or removes it when decrypting; bad input here
      // surfaces as BadPaddingException or IllegalBlockSizeException.
      if ((cipherText = cipher.doFinal()) != null)
         output.write(cipherText);
   }

   /**
    * Any type other than 1, 2 or 3 throws, and the failure is rethrown undeclared. When encrypting
    * with a null iv, the builders generate a random one, which callers can read back through
    * getIV.
    */
   public static Cipher createCipher(
        int cipherType,
        int cipherMode,
        byte[] password,
        byte[] iv)
   {
      try
      {
         Cipher cipher;
         switch (cipherType)
         {
            case 1: cipher = digestCipher(cipherMode, password, iv); break;
            case 2: cipher = aesCipher(cipherMode, password, iv); break;
            case 3: cipher = tripleDesCipher(cipherMode, password, iv); break;
            default:
               throw new Exception("Unsupported cipher type: " + cipherType);
         }
         return cipher;
      }
      catch (Throwable exc)
      {
         throw rethrow(exc);
      }
   }

   /**
    * Hashes the password and keeps the last 24 digest bytes as the key, so the digest must be at
    * least 24 bytes long or arraycopy throws. An 8-byte IV is generated only when encrypting
    * without one, so decrypting needs the stored IV.
    */
   private static Cipher tripleDesCipher(
        int cipherMode,
        byte[] password,
        byte[] iv)
        throws InvalidAlgorithmParameterException,
               InvalidKeyException,
               NoSuchAlgorithmException,
               NoSuchPaddingException
   {
      if (cipherMode == 1 && iv == null)
         iv = RandomBytes.generate(8);
      MessageDigest digest =
           MessageDigest.getInstance(TextUtil.decode(new char[]{}));
      digest.update(password);
      byte[] hashBytes = digest.digest();
      byte[] keyBytes = new byte[24];
      // Example: with a 32-byte digest, bytes 8 through 31 become the key.
      System.arraycopy(
           hashBytes, hashBytes.length - 24, keyBytes, 0, 24);
      SecretKeySpec secretKeySpec = new SecretKeySpec(
           keyBytes, TextUtil.decode(new char[]{}));
      Cipher cipher = Cipher.getInstance(
           TextUtil.decode(new char[]{}));
      cipher.init(cipherMode, secretKeySpec, new IvParameterSpec(iv));
      return cipher;
   }

   /**
    * Works like tripleDesCipher, but keeps the last 16 digest bytes as the key and generates a
    * 16-byte IV when encrypting without one.
    */
   private static Cipher aesCipher(
        int cipherMode,
        byte[] password,
        byte[] iv)
        throws InvalidAlgorithmParameterException,
               InvalidKeyException,
               NoSuchAlgorithmException,
               NoSuchPaddingException
   {
      if (cipherMode == 1 && iv == null)
         iv = RandomBytes.generate(16);
      MessageDigest digest =
           MessageDigest.getInstance(TextUtil.decode(new char[]{}));
      digest.update(password);
      byte[] hashBytes = digest.digest();
      byte[] keyBytes = new byte[16];
      System.arraycopy(
           hashBytes, hashBytes.length - 16, keyBytes, 0, 16);
      SecretKeySpec secretKeySpec = new SecretKeySpec(
           keyBytes, TextUtil.decode(new char[]{}));
      Cipher cipher = Cipher.getInstance(
           TextUtil.decode(new char[]{}));
      cipher.init(cipherMode, secretKeySpec,
           new IvParameterSpec(iv));
      return cipher;
   }

   /**
    * Uses the whole digest as the key, so the key length equals the digest length; a 16-byte IV is
    * generated when encrypting without one.
    */
   private static Cipher digestCipher(
        int cipherMode,
        byte[] password,
        byte[] iv)
        throws InvalidAlgorithmParameterException,
               InvalidKeyException,
               NoSuchAlgorithmException,
               NoSuchPaddingException
   {
      if (cipherMode == 1 && iv == null)
         iv = RandomBytes.generate(16);
      MessageDigest digest =
           MessageDigest.getInstance(TextUtil.decode(new char[]{}));
      digest.update(password);
      byte[] hashBytes = digest.digest();
      SecretKeySpec secretKeySpec = new SecretKeySpec(
           hashBytes, TextUtil.decode(new char[]{}));
      Cipher cipher = Cipher.getInstance(
           TextUtil.decode(new char[]{}));
      cipher.init(cipherMode, secretKeySpec,
           new IvParameterSpec(iv));
      return cipher;
   }

   /**
    * Turns each char into two big-endian bytes, so a password of n chars gives 2n bytes; e.g. 'A'
    * (0x0041) becomes 0x00, 0x41.
    */
   static byte[] toBytes(char[] chars)
   {
      byte[] bytes = new byte[(chars.length << 1)];
      int offset = 0;
      for (int i = 0, len = chars.length; i < len; i++)
      {
         offset = ByteCodec.putShort(bytes, offset, (short) chars[i]);
      }
      return bytes;
   }

   // Rethrows a checked exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown)
        throws T
   {
      // The cast to T is erased at runtime, so the original Throwable propagates unchanged; the
      // RuntimeException return type only lets callers write throw rethrow(exc).
      throw (T) thrown;
   }
}
