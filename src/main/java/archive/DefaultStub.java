/*
 * Empty public final class with only a no-argument constructor.
 */
package archive;

public final class DefaultStub
{
    public DefaultStub()
    {
    }
}
