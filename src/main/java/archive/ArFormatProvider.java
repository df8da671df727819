/*
 * Opens archives in an "arc" container format after checking a fixed 8-byte magic number and a
 * 4-byte version at the start of the stream. The provider also declares a compression-level
 * option, from 0 to 9. A matching magic number hands the rest of the stream to one of two readers,
 * chosen by the version.
 */
package archive;

import arc.archive.ArchiveRegistry;

import java.io.DataInputStream;
import java.io.IOException;

public final class ArFormatProvider implements ResourceFetcher
{
	private static String[] EXTENSIONS = { "aar", "aear" };
	
   private static String[] MIME_TYPES =
   {
      "application/arc-archive"  	
   };
   
   public String[] getNames()
   {
    return MIME_TYPES;
  }

   private ParsedEntryList options;

public ArFormatProvider()
{
 this.options = new ParsedEntryList();
 // The option is registered under the key shared through ArchiveRegistry, so each archive provider
 // exposes the same compression-level setting.
 ParsedEntry level = new ParsedEntry( ArchiveRegistry.compressionLevelKey, new IntParser( 0, 9, 10 ), "Compression level. 0 is for no compression and 9 is the maximum", false );
 this.options.addEntry( level );
}
	
	 public final ArchiveInput open(MetaInputStream source, MimeType mimeType, int mode) throws IOException
{
	 
	 // DataInputStream does no buffering of its own, so after the 12 header reads the raw source
	 // sits exactly at byte 12 when it is passed on to a reader.
	 DataInputStream dataInputStream =new DataInputStream(source);
		 
     
	 // The eight bytes are combined big-endian, as readLong would do. Each byte is masked with
	 // 0xff so that a negative byte cannot sign-extend into the higher bits. A stream shorter than
	 // 12 bytes ends with an EOFException from readByte.
	 long magic = (((long)(dataInputStream.readByte() & 0xff) << 56) |
	               ((long)(dataInputStream.readByte() & 0xff) << 48) |
	               ((long)(dataInputStream.readByte() & 0xff) << 40) |
	               ((long)(dataInputStream.readByte() & 0xff) << 32) |
	               ((long)(dataInputStream.readByte() & 0xff) << 24) |
	               ((long)(dataInputStream.readByte() & 0xff) << 16) |
	               ((long)(dataInputStream.readByte() & 0xff) <<  8) |
	               ((long)(dataInputStream.readByte() & 0xff)      ));
     
     int version = (((int)(dataInputStream.readByte() & 0xff) << 24) |
                    ((int)(dataInputStream.readByte() & 0xff) << 16) |
                    ((int)(dataInputStream.readByte() & 0xff) <<  8) |
                    ((int)(dataInputStream.readByte() & 0xff)      ));
	 
	 // An unknown magic value returns null. Version 3 uses ArArchive; other versions use
	 // CompactArchiveReader. The 12 header bytes have already been read from the source.
	 if(magic == 132623518077183L)
	 {
		 if(version == 3) 
		 {
             return new ArArchive(source,true);  
		 }
		 else
		 {
		  return new CompactArchiveReader(source,mode,true);
		 }
		  
	 }
	 else
	 {
	  return null;
	 }
	 
}

}
