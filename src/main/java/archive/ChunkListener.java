package archive;

/**
 * Told of each chunk the version 3 archive reader skips or is asked to notify.
 */
public interface ChunkListener
{
   /**
    * Each chunk carries its entry, so the listener can tell which entry it belongs to.
    */
   public void onChunk(Chunk chunk, Object context);
}
