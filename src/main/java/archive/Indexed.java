package archive;

/**
 * An object that is pre-indexed 
 */
public interface Indexed
{
	/**
	 * Get the index
	 * 
	 * @return A number enumerating objects in order
	 */
	public int getIndex();
}
