/*
 * An output entry whose content is the import's archive output; writeTo streams that whole archive
 * into the given stream.
 */
package archive;

import arc.archive.ArchiveXmlOutput;
import arc.file.matching.FileSystemCompiler;

import java.io.IOException;
import java.io.OutputStream;

final class ContentStreamTask extends OutputEntry
{
    private ArchiveOutput archive;

    ContentStreamTask(AssetImportTask task, String file, String name, String type, long size, String persistId, ArchiveOutput archive) throws IOException {
        // In visit, info.version is passed as file and info.size as size.
        super(file, null, null, size, null);
        this.archive = archive;
    }

    @Override
    public final void writeTo(OutputStream output, StatusCheck status) throws ArchiveXmlOutput.ExInvalidType,
            FileSystemCompiler.ExTerminated, IOException, InterruptedException {
        archive.writeTo(output);
    }
}
