/*
 * Combines a queued sample with a new one; null keeps both.
 */
package archive;

public interface EventMerger
{
	Sample merge(Sample previous, Sample current);
}
