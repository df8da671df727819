/*
 * Receives each dispatched Sample; the shown dispatcher ignores the returned flag.
 */
package archive;

public interface EventHandler
{
	boolean handle(Sample sample);
}
