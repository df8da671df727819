package archive;

import arc.archive.ca.impl.io.ArchiveReader;
import arc.archive.ca.impl.io.ChunkDataAction;

import java.io.IOException;

/**
 * Reads a version 3 archive through the chunk reader: each entry is a first chunk, then middle
 * chunks and a last chunk when it has data. The data of an entry is read chunk by chunk as its
 * stream is read.
 */
public final class ArArchive extends ArchiveInput
{
   private final ArchiveReader reader;
   private EntryData current;

   /**
    * headerConsumed: the 12 bytes of magic and version have already been read from source.
    */
   public ArArchive(MetaInputStream source, boolean headerConsumed)
   {
      // 12 tells the reader that the header is already behind the stream position, and 0 that it
      // is not.
      reader = new ArchiveReader(source, headerConsumed ? 12 : 0, 3);
      reader.open();
   }

   @Override
   public final boolean supportsRandomAccess()
   {
      // Random access exists only when a table of contents can be read.
      return reader.readToc() != null;
   }

   @Override
   public final boolean canRewind()
   {
      if (!reader.tryRewind())
         return false;
      // The info chunk follows the archive header and is read again.
      reader.open();
      current = null;
      return true;
   }

   @Override
   public final Resource getNextEntry(boolean skip) throws IOException
   {
      // Skips the unread data of the previous entry so that the reader stands at the next first
      // chunk.
      if (current != null)
         current.drain();
      Chunk chunk = reader.readChunk(ChunkDataAction.READ);
      if (chunk == null)
         return null;
      ChunkEntry entry = chunk.getEntry();
      current = new EntryData(chunk);
      // The entry's stream reads from the shared chunk reader, so it is only valid until the next
      // entry is fetched.
      entry.stream = current;
      return entry;
   }

   @Override
   public final Resource getEntryAt(long index)
   {
      EntryLocator toc = reader.readToc();
      // Without a table of contents, the entry is reached by reading sequentially.
      if (toc == null)
         return super.getEntryAt(index);
      try {
         EntryLocation location = toc.getEntry(index);
         if (location == null)
            return null;
         reader.seek(location.dataOffset);
         // Cleared so that getNextEntry does not drain data from the new position.
         current = null;
         return getNextEntry(false);
      } catch (IOException e) {
         throw Util.wrap(e);
      }
   }

   @Override
   public final void close() throws IOException
   {
      reader.close();
   }

   /**
    * The data of one entry: the bytes of its first chunk, then of each following chunk up to the
    * last one.
    */
   private final class EntryData extends MetaInputStream
   {
      private final long length;
      private long read;
      private byte[] data;
      private int pos;
      private int end;
      private boolean done;

      EntryData(Chunk first)
      {
         length = first.getEntry().getSize();
         take(first);
         // A first chunk without data is the whole entry.
         done = first.getDataLength() == 0;
      }

      private void take(Chunk chunk)
      {
         data = chunk.getData();
         pos = 0;
         // A chunk without a data array counts as empty, whatever length it reports.
         end = data == null ? 0 : chunk.getDataLength();
      }

      private boolean fill()
      {
         // Moves past chunks that carry no data. A last chunk ends the entry without its data
         // being taken.
         while (pos == end && !done) {
            Chunk chunk = reader.readChunk(ChunkDataAction.READ);
            if (chunk == null || chunk.isLast())
               done = true;
            else
               take(chunk);
         }
         return pos < end;
      }

      @Override
      public final int read() throws IOException
      {
         if (!fill())
            return -1;
         read++;
         // The mask gives 0 to 255, so a byte of 0xFF is not mistaken for -1.
         return data[pos++] & 0xFF;
      }

      @Override
      public final int read(byte[] b, int off, int len) throws IOException
      {
         if (len == 0)
            return 0;
         if (!fill())
            return -1;
         // One call returns at most what the current chunk still holds and never spans two chunks.
         int n = Math.min(len, end - pos);
         System.arraycopy(data, pos, b, off, n);
         pos += n;
         read += n;
         return n;
      }

      @Override
      public final void drain()
      {
         // Discards the rest of the current chunk, then every following chunk of the entry.
         pos = end;
         while (fill())
            pos = end;
      }

      @Override
      public final long remaining()
      {
         // Only bytes read through this stream count. Drained bytes do not.
         return length - read;
      }

      @Override
      public final long totalLength()
      {
         return length;
      }
   }
}
