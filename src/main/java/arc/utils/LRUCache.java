/*
 * Implements Map by forwarding each operation to the LruMap in ages, so eviction and ordering
 * depend on that map. entrySet and keySet return copies, while values returns the map's own
 * collection.
 */
package arc.utils;

import archive.LruMap;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Cache with LRU aging
 */
public final class LRUCache implements Map
{
    LruMap ages;
    
    static
    {
        new HashMap();
    }
    
    public void clear()
    {
        ages.clear();
    }
    

    public boolean containsKey(Object key)
    {
        return ages.containsKey(key);
    }
    

    public boolean containsValue(Object value)
    {
        return ages.containsValue(value);
    }
    

    public Set entrySet()
    {
        // A HashSet copy; removing from it leaves the cache unchanged.
        return new HashSet(ages.entrySet());
    }
    

    public Object get(Object key)
    {
        return ages.get(key);
    }
    

    public boolean isEmpty()
    {
        return ages.isEmpty();
    }
    

    public Set keySet()
    {
        // TreeSet sorts keys by natural ordering, so keys must be mutually Comparable or this
        // throws ClassCastException; changes to the copy do not reach the cache.
        return new TreeSet(ages.keySet());
    }
    

    public Object put(Object key, Object value)
    {
        return ages.put(key, value);
    }
    

    public void putAll(Map t)
    {
        ages.putAll(t);
    }
    

    public Object remove(Object key)
    {
        return ages.remove(key);
    }
    

    public int size()
    {
        return ages.size();
    }
    

    public String toString()
    {
        return ages.toString();
    }
    

    public Collection values()
    {
        return ages.values();
    }
    

    public static void keepEntry(LRUCache m, Object key, Object value)
    {
    }
}
