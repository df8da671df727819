package archive;

import arc.streams.StreamCopy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a single entry directly to a filesystem file.
 */
public final class FileWriterSink
    implements OutputSink
{
    public FileWriterSink(File file)
    {
        // Append defaults to true, but the constructor never stores or uses it.
        this(file, true);
    }

    private FileWriterSink(File file, boolean append)
    {
        try
        {
            // Check for sanity!
            File target = file;

            // Only an existing directory is refused here; a missing file is accepted and created
            // later by write.
            if ( target.isDirectory() )
                throw new Exception(
                        "Expected output file, but given a directory: "
                        + target.getAbsolutePath());

            File parent = target.getParentFile();

            if ( parent != null )
            {
                // The parent must already exist; a path with no parent component skips this check.
                if ( ! parent.exists() )
                     throw new Exception(
                                    "The parent directory not accessible for "
                                    +"the file: "
                                    + target.getAbsolutePath());
            }

            // Initialize this instance
            this.file  = file;
            // Kind is fixed at 1, the same value the other single-target sink reports.
            this.kind  = 1; 
            this.input = null;
        }
        catch (Throwable t)
        {
            // Rethrows unchanged, so construction can raise the checked Exception thrown above
            // without declaring it.
            throw rethrow(t);
        }
    }

	@Override
	public final void
	writeTo(MetaInputStream source, String filename)
		throws IOException
	{
		// Create the file only if and when the entry is written
		FileOutputStream outputStream  = new FileOutputStream(this.file);
		
		try
		{
			StreamCopy.copySource(source, outputStream);
		}
		finally
		{
			// The stream is closed even when the copy fails, though a partly written file stays on
			// disk.
			outputStream.close();
		}
	}
    
    @Override
    public final int
    getSize()
    {
        return 1;
    }

    @Override
    public final int
    getCapacity()
    {
        return this.kind;
    }

    @Override
    public final void
    close()
    {

    }

    /**
     * Rethrows the given throwable unchanged, without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException
    rethrow(Throwable thrown)
        throws T
    {
        throw (T) thrown;
    }

    /**
     * A file to which to write
     */
    private java.io.File       file;

    /**
     * An input stream from which to read
     */
    private FileInputStream  input;

    private int              kind;
}
