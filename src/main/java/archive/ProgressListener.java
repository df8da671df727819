/*
 * Callback with begin and end hooks around progress reports of a child scope against a total
 * scope.
 */
package archive;

public interface ProgressListener
{
	public abstract void begin();
	
	
	public abstract void progress(long childScope, long totalScope);
	
	
	public abstract void end();
}
