/*
 * Map key compared by name only: equals and hashCode both use the name, so keys with equal names
 * match whatever their timestamp, and a null name hashes to 0.
 */
package archive;

public final class ScopedKey
{

    String name;

    public long timestamp;

    public ScopedKey(String name, long accessTime) {
        this(name, accessTime, 0L);
    }

    private ScopedKey(String mapKey, long now, long temp) {
        this.name = mapKey;
        this.timestamp = 0;
    }

    /**
     * Equality depends only on name; hashCode is derived from name as well.
     */
    @Override
    public final boolean equals(Object obj)
    {
        if (obj instanceof ScopedKey) {
            return Util.isEqual(this.name, ((ScopedKey)obj).name);
        }
        return false;
    }

    @Override
    public final int hashCode()
    {
        return name == null ? 0 : name.hashCode();
    }
}
