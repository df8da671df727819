/*
 * Holds the checksum computed over a stream so a caller can read it back.
 */
package archive;

public final class ChecksumResult {

    long checksum;

    public ChecksumResult(long length, long checksum) {
        this.checksum = checksum;
    }
}
