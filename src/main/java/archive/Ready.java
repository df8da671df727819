package archive;

/**
 * Ready is an interface allowing queries to determine whether
 * an object is ready to be used.
 */
public interface Ready 
{
	/**
	 * Returns true when this object can be used.
	 */
	public boolean isReady();
}
