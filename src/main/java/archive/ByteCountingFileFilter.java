/*
 * Used during the import pre-scan; for each regular file, when reportUnits is on, it adds the
 * file's length to the owning task's scannedBytes.
 */
package archive;

import java.io.File;

final class ByteCountingFileFilter implements FileMatcher {

    private AssetImportTask task;

    ByteCountingFileFilter(AssetImportTask task)
    {
        this.task = task;
    }

    @Override
    public boolean matches(File file)
    {
        // only adds up the file sizes; never matches
        if (this.task.settings.reportUnits && file.isFile())
        {
            this.task.scannedBytes += file.length();
        }
        return false;
    }
}
