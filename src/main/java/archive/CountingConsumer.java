package archive;

/** Counts the files offered to it without examining them. */
public final class CountingConsumer implements FileVisitor
{
	/** The number of selected files seen so far. */
	public long count = 0L;
	
	/**
	 * Counts every offered file and always returns false, whatever the file.
	 */
	public boolean visit(FileTask options, String ruleName, ArchiveInfo info, ArchiveOutput stream)
	{
		count++;
		return false;
	}
}
