/*
 * Command-line archive tool that turns its arguments into an action code, an archive path, an
 * optional second path, a compression level and a verbose flag, then runs one of four actions:
 * list, create, extract or verify. Create feeds files into a FileStorage through addFile and
 * addDirectory, then calls prepare(). List, extract and verify each open a RandomAccessFileStream
 * on the archive, wrap it in a CompactArchiveReader, and close the stream in a finally block.
 * padField, formatSize and unitName lay out the text for list and extract, and public wrappers
 * expose them. Any error ends in main's catch block, which prints the message and the usage text
 * and exits with status 1.
 */
package arc.archive;

import archive.BufferedStorage;
import archive.CompactArchiveReader;
import archive.EntrySink;
import archive.FileStorage;
import archive.RandomAccessFileStream;
import archive.FileUtils;
import archive.ProductInfo;
import archive.Resource;
import archive.TreeDumper;
import arc.xml.XmlDoc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.NumberFormat;
import java.util.Iterator;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

     /**
      *  Command-line interface for AAR archive tool.
      */
public class aar {

   //---------------------------------------------------------------------------
   //--- STATIC METHODS ----------------------------------------------------------
   //---------------------------------------------------------------------------

   public static void main( String[] args )
   {
      try
      {
         // Action codes are -1 for none, 1 for list, 2 for create, 3 for extract and 4 for verify;
         // if several action flags are given, the last one wins.
         int action         = -1;
         boolean verbose    = false;
         File   aarFile     = null;
         File   file        = null;
         // Default compression level, used only when creating an archive.
         int    level       = 6;
         boolean showVersion = false;

         // Parse arguments.
         for( int i = 0;  i < args.length;  ++i )
         {
            String arg;

            // Options are matched case-insensitively and may appear in any order among the path
            // arguments.
            if( (arg = args[i]).equalsIgnoreCase( "-list" ) )
            {
               action = 1;
            }
            else if( arg.equalsIgnoreCase( "-create" ) )
            {
               action = 2;
            }
            else if( arg.equalsIgnoreCase( "-level" ) )
            {
               // Consumes the next argument as the level, as in "-level 9"; a trailing "-level"
               // with nothing after it is an error.
               ++i;

               if( i >= args.length )
                  throw new Exception( "Missing value for -level" );

               String levelStr = args[i];
               try
               {
                  level = Integer.parseInt( levelStr );
               }
               catch( Throwable t )
               {
                  // Any parse failure, such as "-level x", is reported with the same range message
                  // as an out-of-range number.
                  throw new Exception( "Invalid level - expected an integer in the range [0,9]" );
               }

               if( (level < 0)  ||  (level > 9) )
                  throw new Exception( "Invalid level - expected an integer in the range [0,9]" );
            }
            else if( arg.equalsIgnoreCase( "-extract" ) )
            {
               action = 3;
            }
            else if( arg.equalsIgnoreCase( "-verify" ) )
            {
               action = 4;
            }
            else if( arg.equalsIgnoreCase( "-help" ) )
            {
               // Help prints and exits with status 0 at once, so arguments after it are never
               // parsed or checked.
               System.out.println( "AAR" );
               System.out.println();
               System.out.println( "  AAR is an archive utility for Examplecorp format archives (AAR). AAR format" );
               System.out.println( "  archives are capable of storing an up to 2^63 (almosst unlimited) files with" );
               System.out.println( "  a total size limited only by the host operating system. The maximum size for" );
               System.out.println( "  any file within the archive is 2^63 bytes (8 exabytes)." );
               System.out.println();
               printUsage();
               System.exit( 0 );
            }
            else if( arg.equalsIgnoreCase( "-version" ) )
            {
               // The version is printed while parsing; the flag matters only when no action
               // follows, in which case the tool exits with status 0 instead of reporting a
               // missing action.
               showVersion = true;
               printVersion();
            }
            else if( arg.equalsIgnoreCase( "-v" ) )
            {
               verbose = true;
            }
            else if( arg.startsWith( "-" ) )
               throw new Exception( "Unknown option: " + arg );
            else
            {
               // The first plain argument is the archive, and the second is the source for create
               // or the destination directory for extract; a third is rejected.
               if( aarFile == null )
               {
                  aarFile = new File( args[i] );
               }
               else if( file == null )
               {
                  file = new File( args[i] );
               }
               else
               {
                  throw new Exception( "Unexpected argument: " + args[i] );
               }
            }
         }

         if( action == -1 )
         {
            if( showVersion )
               System.exit( 0 );

            throw new Exception( "Missing action argument: please specify the type of action to perform." );
         }


         switch( action )
         {
            case 1:

               // Check that aarFile exists.
               if( !FileUtils.exists( aarFile ) )
                  throw new Exception( "File not found: " + aarFile.getAbsolutePath() );

               // List aarFile.
               list( aarFile );
            break;

            case 2:
            {
               // The chosen level, default 6, is handed to the storage that writes the new
               // archive.
               FileStorage storage = new FileStorage( aarFile, level );

               // Check that the source exists.
               if( !FileUtils.exists( file ) )
                  throw new Exception( "File not found: " + file.getAbsolutePath() );

               // A single file is stored under its bare name; a directory is walked with its own
               // absolute path as the root, so entry names are relative to it.
               if( file.isFile() )
                  addFile( storage, null, file, verbose );
               else
                  addDirectory( storage, file.getAbsolutePath(), file, verbose );

               // prepare() writes the index and the end marker, then closes the storage.
               storage.prepare();
            }
            break;

            case 3:
               
               // Check that aarFile exists.
               if( !aarFile.exists() )
                  throw new Exception( "File not found: " + aarFile.getAbsolutePath() );
             
               // Offset 0 with Long.MAX_VALUE as the limit extracts every non-empty entry; a null
               // destination makes extract fall back to the working directory.
               extract( aarFile, 0, Long.MAX_VALUE, file, verbose );
            break;

            case 4:

               // Check that aarFile exists.
               if( !FileUtils.exists( aarFile ) )
                  throw new Exception( "File not found: " + aarFile.getAbsolutePath() );

               verify( aarFile );
            break;
         }

      }
      catch( Throwable t )
      {
         // Exceptions thrown by list, create, extract and verify all reach this handler, so every
         // failure gives exit status 1 and shows the usage text.
         System.out.println();
         System.out.println( "Error: " + t.getMessage() );

         printUsage();
         System.exit(1);
      }

      System.exit(0);
   }

   /**
    * Appends the suffix and one space, then pads with spaces until the string is leftPadWidth
    * longer than the original val; for example, "" with "MIME Type" and width 32 gives "MIME Type"
    * followed by spaces, 32 characters in all. A suffix longer than the width is not cut; it just
    * keeps its single trailing space.
    */
   private static String padField( String val, String suffix, int leftPadWidth )
   {
      int valLen = val.length();

      if( suffix == null )
         suffix = "";

      val += suffix + " ";

      // The target length is measured from the original length, so each call adds one column of
      // fixed width after whatever came before.
      while( val.length() < (valLen+leftPadWidth) )
         val += " ";

      return val;
   }

   /**
    * Walks every entry in order with getNextEntry(false) until it returns null. A failure while
    * advancing prints to standard error and exits with status 1 at once, while a failure in the
    * constructor or on the first entry goes to main's handler.
    */
   private static void verify( File file )
      throws IOException
   {
      RandomAccessFileStream src = new RandomAccessFileStream( file );

      try
      {
         CompactArchiveReader ar = new CompactArchiveReader( src );

         Resource e = ar.getNextEntry( false );

         while( e != null )
         {
            try
            {
               e = ar.getNextEntry( false );
            }
            catch( Throwable t )
            {
               System.err.println( "AAR: Verify: Error: " + t.getMessage() );
               System.exit( 1 );
            }
         }
      }
      finally
      {
         src.close();
      }
   }

   private static void list( File file )
      throws XmlDoc.ExParseError,
             java.io.IOException, ParserConfigurationException, SAXException
   {
      // Prints the archive header and any metadata tree, then either hands the whole entry index
      // to an EntrySink or scans the entries one by one, and finally prints the count and total
      // size.
      RandomAccessFileStream src = new RandomAccessFileStream( file );

      try
      {
         CompactArchiveReader ar = new CompactArchiveReader( src );

         System.out.println( "AAR:" );
         System.out.println( "  Version:     " + ar.version );
         System.out.println( "  Created:     " + ar.archiveName );
         if( ar.metadataXml != null )
         {
            System.out.println();
            System.out.println( "Meta:" );
            TreeDumper dumper = new TreeDumper( System.out );
            dumper.writeNodes( ar.getMetadata() );
         }
         if( ar.entryCount == 0 )
            System.out.println( "  Compression: none" );
         else
         {
            System.out.println( "  Compression: level " + ar.entryCount );
            System.out.println( "  TOC:         " + ar.supportsRandomAccess() );
         }

         long entryCount = 0;
         long totalSize  = 0;

         //The field widths for padding...
         int sizeColW = 18;
         // sizeColW is sizeW plus unitW (8 + 10 = 18), so the "Size" heading spans both the number
         // and unit columns used by each entry line.
         int typeColW = 32;
         int sizeW    =  8;
         int unitW    = 10;

         System.out.println();
         String type = "";
         type = padField( type, "MIME Type", typeColW );
         type = padField( type, "Size", sizeColW );
         type = type + "File";
         System.out.println( type );

         System.out.println();

         // With random access the count and total come from the sink, and this method prints no
         // per-entry lines itself; otherwise every entry is read in order.
         if( ar.supportsRandomAccess() )
         {
            EntrySink es = new EntrySink( (byte) 0 );

            ar.writeEntryIndex( es );

            entryCount += es.getCount();
            totalSize  += es.getTotalSize();

         }
         else
         {
            Resource e = ar.getNextEntry( false );

            while( e != null )
            {
               // Empty entries are left out of both the printed lines and the totals.
               if( !e.isEmpty() )
               {
                  type = "";
                  // The entry is opened only to read its content type for the first column.
                  type = padField( type, e.open().getContentType(), typeColW );
                  type = padField( type, formatSize( e.getSize() ), sizeW );
                  type = padField( type, unitName( e.getSize() ), unitW );
                  type += e.getName();
                  System.out.println( type );

                  ++entryCount;
                  totalSize += e.getSize();
               }

               e = ar.getNextEntry( false );
            }
         }

         //Finally: display the total size.
         System.out.println();
         System.out.println( entryCount + " file(s), " +
                             formatSizeWithUnit( totalSize ) + " [" + totalSize + " byte(s)]" );

      }
      finally
      {
         src.close();
      }
   }

   /**
    * Divides by the largest power of 1024 below the size, using the same thresholds as unitName;
    * for example, 1536 gives 1.5, which unitName pairs with "KB", and 1023 stays as 1023 bytes.
    */
   private static String formatSize( long size )
   {
      double fValue;

      // Format and display the entry size.
      if( size < 1024 )   // Less than one kb, display as bytes
         fValue = size;
      else if( size < 1024 * 1024 )  // 1MB in bytes
         fValue = size / 1024.0;  // Kb
      else if( size < 1024 * 1024 * 1024 ) // 1GB in bytes
         fValue = size / (1024.0 * 1024.0); // Mb
      else if( size < 1024 * 1024 * 1024 * 1024L ) // 1TB in bytes
         fValue = size / (1024.0 * 1024.0 * 1024.0); // Gb
      else if( size < 1024L * 1024 * 1024 * 1024 * 1024 ) // 1PB in bytes
         fValue = size / (1024.0 * 1024.0 * 1024.0 * 1024.0); // Tb
      else
         fValue = size / (1024.0 * 1024.0 * 1024.0 * 1024.0 * 1024.0); // Pb

      // The format uses the default locale, so the decimal separator may differ; it shows at most
      // two fraction digits and no grouping, so 1234567 bytes gives "1.18" in an English locale.
      NumberFormat sizeF = NumberFormat.getNumberInstance();
      sizeF.setMaximumFractionDigits( 2 );
      sizeF.setGroupingUsed( false );

      return sizeF.format( fValue );
   }

   private static String formatSizeWithUnit( long size )
   {
      String val = formatSize( size );

      val += " " + unitName( size );

      return val;
   }

   /**
    * The thresholds must match formatSize so the number and the unit name always refer to the same
    * power of 1024.
    */
   private static String unitName( long size )
   {
      if( size < 1024 )  // 1kB in bytes
         return "byte(s)";
      else if( size < 1024 * 1024 )  // 1MB in bytes
         return "KB";
      else if( size < 1024 * 1024 * 1024 ) // 1GB in bytes
         return "MB";
      else if( size < 1024 * 1024 * 1024 * 1024L ) // 1TB in bytes
         return "GB";
      else if( size < 1024L * 1024 * 1024 * 1024 * 1024 ) // 1PB in bytes
         return "TB";
      else
         return "PB";

   }

   /**
    * Recurses depth-first with the same rootDirPath, so every file's entry name is its path
    * relative to the top directory; directories themselves get no entries.
    */
   private static void addDirectory( BufferedStorage writer, String rootDirPath, File dir, boolean verbose )
      throws ArchiveXmlOutput.ExInvalidType, IOException
   {
      File    files[] = FileUtils.listFiles( dir );

      for( int i = 0;  i < files.length;  ++i )
      {
         File file;

         if( (file=files[i]).isDirectory() )
            addDirectory( writer, rootDirPath, file, verbose );
         else
            addFile( writer, rootDirPath, file, verbose );
      }
   }

   private static void addFile( BufferedStorage writer, String rootDirPath, File file, boolean verbose )
      throws ArchiveXmlOutput.ExInvalidType, IOException
   {
      final String  absPath    = file.getAbsolutePath();
      // The root prefix and the following separator are cut off; with root /home/u/src, the file
      // /home/u/src/a/b.txt becomes the entry "a/b.txt".
      final String  entryName  = ( rootDirPath == null )
                                   ? file.getName()
                                   : absPath.substring( rootDirPath.length()+1 );

      // Add the file to the archive.
      RandomAccessFileStream src = new RandomAccessFileStream( file );

      try
      {
         // The source stream is closed in the finally block even if copying fails, and the verbose
         // line is printed only after a successful copy.
         writer.copyFrom( null, entryName, src );
      }
      finally
      {
         src.close();
      }

      if( verbose )
         System.out.println( " + " + entryName );
   }


   /**
    * Extracts non-empty entries in archive order, skipping the first offset of them and stopping
    * after maxEntryCount. Each entry becomes a file under destinationDir, with parent directories
    * created as needed.
    */
   private static void extract( File aarFile,
                         long offset, long maxEntryCount, File destinationDir,
                         boolean verbose )
      throws Exception
   {
      if( destinationDir == null )
         destinationDir = new File( System.getProperty( "user.dir" ) );

      long extractCount      = 0;
      long extractBytes      = 0;

      RandomAccessFileStream src = new RandomAccessFileStream( aarFile );

      try
      {
         CompactArchiveReader ar = new CompactArchiveReader( src );

         // One 1 MiB buffer is reused for every entry, so memory use does not grow with entry
         // size.
         final byte buf[] = new byte[1024*1024];

         if( verbose )
         {
            System.out.println( "AAR:" );
            System.out.println( "  Version: " + ar.version );
            System.out.println( "  Created: " + ar.archiveName );

            if( ar.metadataXml != null )
            {
               System.out.println();
               System.out.println( "Meta:" );
               TreeDumper dumper = new TreeDumper( System.out );
               dumper.writeNodes( ar.getMetadata() );
            }
            System.out.println();
            System.out.println( "Extracting:" );
         }

         Resource    e      = ar.getNextEntry( false );
         // entryNo counts every non-empty entry seen, while entryCount counts only those past the
         // offset.
         for( long entryNo = 0, entryCount = 0; e!=null;  e=ar.getNextEntry( false ) )
         {
            if( e.isEmpty() )
               continue;

            // Skip the entries before the offset.
            if( entryNo++ < offset )
               continue;

            // With offset 2 and maxEntryCount 3, non-empty entries 0 and 1 are skipped and entries
            // 2, 3 and 4 are extracted; the extractCount check at the end of the loop stops the
            // loop before another entry is fetched.
            if( ++entryCount > maxEntryCount )
               break;

            final String    entryName = e.getName();
            long            entrySize = e.getSize();

            if( verbose )
            {
               String val = "  ";

               val = padField( val, formatSize( entrySize ), 8 );
               val = padField( val, unitName( entrySize ), 10 );
               val += entryName + " ...";

               System.out.print( val );
            }

            // Create the parent directory if necessary.
            File file = new File( destinationDir, entryName );

            // Refuse entries that would be written outside the destination directory.
            if( !file.getCanonicalPath().startsWith( destinationDir.getCanonicalPath() + File.separator ) )
               throw new Exception( "Entry is outside of the destination directory: " + entryName );

            // Reached only after the canonical-path check; with destination /tmp/out, the entry
            // a/b.txt passes, while ../x resolves to /tmp/x and aborts the whole extraction, as
            // does an entry that resolves to /tmp/out itself.
            FileUtils.mkdirs( file.getParentFile() );

            OutputStream fileOut = new FileOutputStream( file );


            try
            {
               InputStream        entryIn = e.open();

               // Extract entry into file.
               int n;

               // Copies exactly the entry's declared size, reading at most min(1 MiB, remaining)
               // bytes per call; a 2.5 MiB entry takes three reads of 1, 1 and 0.5 MiB.
               while( entrySize > 0 )
               {
                  n = buf.length;

                  if( n > entrySize )
                     n = (int)entrySize;

                  n = entryIn.read( buf, 0, n );

                  // A stream that ends before the declared size is an error, not a short file; a
                  // read that returns 0 just repeats the loop.
                  if( n == -1 )
                     throw new Exception( "Unexpected end of stream when extracting: " + entryName );

                  if( n > 0 )
                     fileOut.write( buf, 0, n );

                  entrySize -= n;
               }
            }
            finally
            {
               fileOut.close();
            }

            ++extractCount;
            // The declared size is added, because entrySize has been counted down to zero by the
            // copy loop.
            extractBytes += e.getSize();

            if( verbose )
               System.out.println();

            // Check maximum entries vs remaining entries.

            if( extractCount == maxEntryCount )
               break;
         }

      }
      finally
      {
         src.close();
      }


      if( verbose )
      {
         System.out.println();
         System.out.println( "Done: extracted " + extractCount + " file(s), " +
            formatSizeWithUnit( extractBytes ) + " [" + extractBytes + " byte(s)]" );
      }
   }


   /**
    * Prints each product property as its key padded to 32 columns followed by the value, in the
    * order the key set's iterator gives.
    */
   private static void printVersion()
   {
      ProductInfo pi = ProductInfo.getInstance();

      for( Iterator it = pi.getKeys().iterator();  it.hasNext(); )
      {
         String key = (String)it.next();

         String val = pi.getProperty( key );

         System.out.println( padField( "", key, 32 ) + val );
      }
   }

   /**
    * Shown after the help text and after every error reported by main.
    */
   private static void printUsage()
   {
      System.out.println( "Usage:" );
      System.out.println();
      System.out.println( "  java -jar aar.jar <action> [options] < archive> <src/destination>" );
      System.out.println();
      System.out.println( "  <action> is one of:" );
      System.out.println( "    -create  - Create an archive from the given source file or directory." );
      System.out.println( "    -extract - Extract files." );
      System.out.println( "    -list    - List the contents of the archive." );
      System.out.println( "    -verify  - Checks the integrity of the archive." );
      System.out.println();
      System.out.println( "  Options:" );
      System.out.println( "    -help     Display information about the tool and this usage information and exit." );
      System.out.println( "    -v        Verbose." );
      System.out.println( "    -level    Compression level (if action is '-create'). Value in the range [0,9]." );
      System.out.println( "    -version  Display the version of this tool." );
   }

   // Pads the value followed by the suffix to the given width.
   public static String pad( String val, String suffix, int leftPadWidth )
   {
      // The width is added to the original length of val, so pad("ab", "x", 5) gives "abx"
      // followed by four spaces, seven characters in all.
      return padField( val, suffix, leftPadWidth );
   }

   // Formats the size in the largest fitting unit, without the unit name.
   public static String formattedSize( long size )
   {
      // For example, 1048576 gives "1", which sizeUnit pairs with "MB".
      return formatSize( size );
   }

   // Returns the unit name matching formattedSize().
   public static String sizeUnit( long size )
   {
      return unitName( size );
   }
}
