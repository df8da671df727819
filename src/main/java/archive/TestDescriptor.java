/*
 * Describes a test by name and path, with its run counts and last duration.
 */
package archive;

public final class TestDescriptor {
    String name;
    String path;
    int warmups;
    int repeats;
    int threads;
    TimeSpan lastDuration;

    public TestDescriptor(String name, String path) {
        this.name = name;
        this.path = path;
    }

}
