package archive;

import arc.file.matching.FileSystemCompiler;

/**
 * Follows a transfer: progress at the start, a checkpoint for each block moved, finish at the end.
 */
public interface TransferProgressListener {
    void progress(int percent, long amount);

    /**
     * n is the number of bytes moved since the last checkpoint. Throwing stops the transfer.
     */
    void checkpoint(long n) throws FileSystemCompiler.ExTerminated;

    void finish();

    /**
     * Lets the transfer ask whether to stop, besides the stop a throwing checkpoint causes.
     */
    boolean isCancelled();
}
