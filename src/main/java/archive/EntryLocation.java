package archive;

/**
 * Where the table of contents of a version 3 archive places an entry: the chunk that starts it and
 * that chunk's offset in the stream.
 */
public final class EntryLocation
{
   public final ChunkEntry entry;
   public final long chunkId;
   public final long dataOffset;
   /**
    * The entry's length once decompressed. It is not measured against dataOffset, which is a
    * position in the stream.
    */
   public final long uncompressedLength;

   public EntryLocation(ChunkEntry entry, long chunkId, long dataOffset, long uncompressedLength)
   {
      this.entry = entry;
      this.chunkId = chunkId;
      this.dataOffset = dataOffset;
      this.uncompressedLength = uncompressedLength;
   }
}
