package archive;

import java.util.zip.CRC32;

/**
 * One chunk of a version 3 archive entry: the first, a middle or the last one. A data chunk holds
 * the bytes of the entry from its data offset on, once the reader has read them.
 */
public final class Chunk
{
   private final ChunkEntry entry;
   private final long id;
   private int dataOffset;
   private int dataLength;
   private int totalLength;
   private byte[] data;
   private boolean last;
   private long expectedCrc;

   /**
    * notifiedId is the id of the chunk last notified to the listener; the chunk's own id is
    * chunkId.
    */
   public Chunk(long notifiedId, ChunkEntry entry, long chunkId)
   {
      this.entry = entry;
      this.id = chunkId;
   }

   public final long getId()
   {
      return id;
   }

   public final ChunkEntry getEntry()
   {
      return entry;
   }

   /**
    * This records the range only. getData stays null, so no CRC check applies.
    */
   public final void setDataRange(int offset, int length)
   {
      dataOffset = offset;
      dataLength = length;
   }

   public final void setTotalLength(int totalLength)
   {
      this.totalLength = totalLength;
   }

   public final int getDataOffset()
   {
      return dataOffset;
   }

   public final int getDataLength()
   {
      return dataLength;
   }

   /**
    * Sets the range together with the bytes, so the CRC covers exactly this data.
    */
   public final void setData(int offset, byte[] data, int length)
   {
      dataOffset = offset;
      dataLength = length;
      this.data = data;
   }

   public final byte[] getData()
   {
      return data;
   }

   public final void setLast(boolean last)
   {
      this.last = last;
   }

   public final boolean isLast()
   {
      return last;
   }

   /**
    * Only data that has been read can be checked.
    */
   public final boolean isCrcCheckRequired()
   {
      return data != null;
   }

   public final long computeCrc(CRC32 crc)
   {
      // data[0] is the byte at the data offset, so the checksum covers dataLength bytes from the
      // start of the array. crc is not reset, so values accumulate across calls.
      crc.update(data, 0, dataLength);
      return crc.getValue();
   }

   public final void setExpectedCrc(long crc)
   {
      expectedCrc = crc;
   }
}
