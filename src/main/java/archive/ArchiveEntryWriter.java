/*
 * Defines a writer for one archive entry, which subclasses drive through a begin, open and finish
 * sequence. copyFrom runs that sequence for a MetaInputStream. It declares the entry length from
 * what the source has left and then streams exactly that many bytes.
 */
package archive;

import arc.archive.ArchiveXmlOutput;
import arc.streams.StreamCopy;

import java.io.IOException;
import java.io.OutputStream;

public abstract class ArchiveEntryWriter
{
   public abstract void begin(String path, String type, long length)
        throws ArchiveXmlOutput.ExInvalidType,
               IOException;

   public void prepare()
        throws IOException
   {
   }

   public abstract OutputStream openOutput();

   public abstract void finish()
        throws IOException;

   public final void copyFrom(String path, String type, MetaInputStream source)
        throws ArchiveXmlOutput.ExInvalidType,
               IOException
   {
      // The length is read before any copying, so begin sees the full count of bytes still unread.
      begin(path, type, source.remaining());
      StreamCopy.copyLength(source, openOutput(), source.remaining());
      finish();
   }
}
