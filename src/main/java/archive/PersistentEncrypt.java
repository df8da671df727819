/*
 * Reads command-line options and source paths, then walks each source with a DecryptFileHandler
 * and adds up what FileUtils.countNotMatching returns for it. The process exits with status 1 on
 * bad options, a missing source or any counted failure. Without -decrypt the run only inspects
 * files; with it, a password is turned into a key through CipherUtil.toBytes. check, report and
 * the other static helpers print results in a fixed block layout.
 */
package archive;

import java.io.Console;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Command-line tool that checks files (or the files under folders) for persistent encryption, the
 * layout CipherUtil.processStream writes, and with -decrypt decrypts them with a password.
 */
public final class PersistentEncrypt
{
   public static void main(String[] args)
   {
      boolean decrypt = false;
      String password = null;
      String destination = null;
      String destDir = null;
      java.util.List<String> sources = new java.util.ArrayList<String>();

      for (int i = 0; i < args.length; i++)
      {
         String arg = args[i];
         if (arg.equals("-decrypt"))
            decrypt = true;
         else if (arg.equals("-pw") || arg.equals("-dest") || arg.equals("-dest-dir"))
         {
            // Options that take a value consume the next argument; "-pw" given as the last
            // argument stops the run with status 1.
            if (++i >= args.length)
            {
               System.err.println("Missing value for " + arg);
               printUsage();
               System.exit(1);
            }
            if (arg.equals("-pw"))
               password = args[i];
            else if (arg.equals("-dest"))
               destination = args[i];
            else
               destDir = args[i];
         }
         else if (arg.startsWith("-"))
         {
            // Any other argument starting with '-' is an error, so a source path cannot begin with
            // '-'.
            System.err.println("Unknown option: " + arg);
            printUsage();
            System.exit(1);
         }
         else
            sources.add(arg);
      }

      // With no source at all only the usage line is printed, and the exit status is 1.
      if (sources.isEmpty())
      {
         printUsage();
         System.exit(1);
      }

      byte[] key = null;
      if (decrypt)
      {
         if (password == null)
         {
            // The console prompt is used only when -pw was not given; without a console, as when
            // input is piped, the run stops.
            Console console = System.console();
            if (console == null)
            {
               System.err.println("No password supplied and cannot access console");
               System.exit(1);
            }
            char[] pw = console.readPassword("%s", "Password: ");
            // readPassword returns null at the end of input, which gives an empty password here.
            password = pw == null ? "" : new String(pw);
         }
         key = CipherUtil.toBytes(password.toCharArray());
      }

      try
      {
         int failed = 0;
         for (String source : sources)
         {
            File root = new File(source);
            // A missing source is reported and counted as a failure, but the remaining sources are
            // still processed.
            if (!root.exists())
            {
               reportError(root.getAbsolutePath(), "File not found", System.out);
               failed++;
               continue;
            }
            // Without -decrypt each file's encryption details are shown. -dest is a folder when
            // it is one, else the file to write; -dest-dir keeps each file's folders below root.
            DecryptFileHandler handler = new DecryptFileHandler(decrypt, System.out, destination, destDir != null,
                 destDir, root, true, key, !decrypt);
            failed += FileUtils.countNotMatching(root, handler);
         }
         // Exit status 1 when at least one file failed; otherwise main returns normally.
         if (failed > 0)
            System.exit(1);
      }
      catch (Throwable t)
      {
         t.printStackTrace();
         System.exit(1);
      }
   }

   /**
    * Whether the file starts with the header CipherUtil.processStream writes (an 8 or 16 byte
    * initialisation vector) followed by whole cipher blocks. With showInfo the result is reported.
    */
   public static boolean check(File file, boolean showInfo, PrintStream out)
   {
      long ivLength = -1;
      long dataLength = -1;
      try (DataInputStream in = new DataInputStream(new FileInputStream(file)))
      {
         // The first two bytes, read as a big-endian unsigned number, give the vector length; a
         // file shorter than two bytes leaves both lengths at -1, and the file is not counted as
         // encrypted.
         ivLength = in.readUnsignedShort();
         dataLength = file.length() - 2 - ivLength;
      }
      catch (IOException e)
      {
      }
      // The vector length is taken as the cipher block size: a 1042-byte file starting with 16
      // leaves 1024 bytes, a multiple of 16, so it counts as encrypted; a 1040-byte file leaves
      // 1022 and does not.
      boolean encrypted = (ivLength == 8 || ivLength == 16) && dataLength > 0 && dataLength % ivLength == 0;
      if (showInfo)
      {
         if (encrypted)
            report(file.getAbsolutePath(), "Encrypted: " + ivLength + " byte initialisation vector, "
                 + dataLength + " byte(s) of cipher text", true, out);
         else
            reportError(file.getAbsolutePath(), "Source may not be encrypted", out);
      }
      return encrypted;
   }

   public static void report(String path, String msg, boolean ok, PrintStream out)
   {
      out.println();
      // Each report is a blank line, a Success or Failure heading with an underline, the source
      // path, and then a Details or Reason line.
      out.println(ok ? " Success" : " Failure");
      out.println(" -------");
      out.println("    Source:         " + path);
      out.println((ok ? "    Details:        " : "    Reason:         ") + msg);
   }

   public static void reportError(String path, String msg, PrintStream out)
   {
      report(path, msg, false, out);
   }

   public static void reportLines(String path, String msg, String[] lines, PrintStream out)
   {
      reportError(path, msg, out);
      // Extra lines are indented by twenty spaces so they line up under the text of the Reason
      // line.
      for (String line : lines)
         out.println("                    " + line);
   }

   private static void printUsage()
   {
      System.out.println("pencrypt [-decrypt] [-pw <password>] [-dest <file|dir>] [-dest-dir <dir>] <file|dir>...");
   }
}
