package archive;

/**
 * An entry of a version 3 archive: its id, MIME type (null, or "//DIRECTORY//" for a directory),
 * name and length. ArArchive gives it the stream of its data.
 */
public final class ChunkEntry implements Resource
{
   private final long id;
   private final SimpleMimeType type;
   private final String name;
   private final long length;
   /**
    * open() returns whatever was assigned here, or null if nothing was.
    */
   MetaInputStream stream;

   public ChunkEntry(long id, SimpleMimeType type, String name, long length)
   {
      this.id = id;
      this.type = type;
      this.name = name;
      this.length = length;
   }

   public final long getId()
   {
      return id;
   }

   public final String getName()
   {
      return name;
   }

   public final String getLabel()
   {
      // A null type gives a null label.
      return type == null ? null : type.getName();
   }

   public final long getSize()
   {
      return length;
   }

   public final MetaInputStream open()
   {
      return stream;
   }

   public final boolean isEmpty()
   {
      // The directory test is on the type alone, so an entry with a null type is never a
      // directory.
      return type != null && "//DIRECTORY//".equals(type.getName());
   }
}
