package archive;

import arc.utils.LRUCache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Map that hands each eldest entry on to its LRUCache and then drops it.
 */
public final class LruMap extends LinkedHashMap
{
	private LRUCache cache;
    @Override
	protected final boolean removeEldestEntry(Map.Entry e)
    {
		// Hands every eldest entry to the cache and evicts it at once, so the map never keeps more
		// than the newest entry.
		if (size()> 0)
		{
			LRUCache.keepEntry(cache, e.getKey(), e.getValue());
			return true;
		}
		return false;
    }   

}
