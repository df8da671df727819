/*
 * Drives an asset import against a server and reports its progress. onFile is called first. It can
 * pre-scan the file tree to count bytes and, when a task name is set, opens a named server task
 * whose id is kept in taskId. visit then turns each file or directory into one server call, which
 * runs while it is registered in the pending list. onProgress adds the reported counts to the
 * local Task and, when a named task exists, sends batched counts and throttled byte totals.
 * onComplete sends what remains and ends the named task. The three listener methods are
 * synchronized on this object and make their server calls while holding that lock.
 */
package archive;

import arc.exception.TransientFailure;
import arc.file.matching.ConsumerService;
import arc.utils.Task;
import arc.xml.XmlDoc;
import arc.xml.XmlDocMaker;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;

final class AssetImportTask implements ImportProgressListener, FileVisitor {

    private ServerConnection server;

    ImportSettings settings;

    /**
     * Service calls currently executing in visit; changed only under this object's lock, through
     * register and unregister.
     */
    private LinkedList pending;
    /**
     * Value returned by the pre-scan and sent as nb when the named task begins; -1 when countBytes
     * is off.
     */
    private long scanBytes;
    /**
     * Asset and skipped counts accumulated since the last report to the named task; both are reset
     * after each batch is sent.
     */
    private long count;
    private long skipped;
    /**
     * Id of the named server task; -1 means none was begun, which turns off every named-task
     * report.
     */
    private long taskId;

    /**
     * Sum of regular file sizes added by ByteCountingFileFilter during the pre-scan;
     * package-visible so the filter can update it.
     */
    long scannedBytes;
    /**
     * Bytes seen by onProgress for the named task, and how many of them have already been sent;
     * the difference is what the next report carries.
     */
    private long bytesDone;
    private long bytesReported;
    private long lastReportTime;
    /**
     * Running totals pushed to the local Task, which is given absolute values rather than
     * increments.
     */
    private long bytesTotal;
    private long skippedTotal;

    public AssetImportTask(ServerConnection server, ImportSettings settings)
    {
        this.pending = new LinkedList();
        this.scannedBytes = 0;
        this.count = 0;
        this.server = server;
        this.taskId = -1;
        this.bytesDone = 0;
        this.bytesReported = 0;
        this.lastReportTime = 0;
        this.scanBytes = -1;
        this.bytesTotal = 0;
        this.settings = settings;
        this.skipped = 0;
        this.skippedTotal = 0;
    }

    private synchronized void register(ServiceCall call)
    {
        this.pending.add(call);
    }

    private synchronized void unregister(ServiceCall call)
    {
        this.pending.remove(call);
    }

    @Override
    public synchronized void onFile(File file)
    {
        if (this.settings.countBytes)
        {
            // The filter never matches and only adds file sizes into scannedBytes as a side
            // effect; the value returned here is what goes into scanBytes.
            this.scanBytes = FileUtils.countNotMatching(file, new ByteCountingFileFilter(this));
        }
        else
        {
            this.scanBytes = -1;
        }
        // A named server task tracks the progress of the import
        if (this.settings.nodeName != null)
        {
            XmlSource xml = new XmlSource();
            xml.writeElementText("name", null, this.settings.nodeName);
            if (this.scanBytes != -1)
            {
                xml.writeLong("nb", this.scanBytes);
            }
            if (this.settings.reportUnits)
            {
                xml.writeElementText("units-of-work", new String[]{"nb", Long.toString(this.scannedBytes)}, "bytes");
            }
            xml.writeElementText("units-of-work", new String[]{"nb", Long.toString(0)}, "skipped");
            xml.writeLong("remove-after", this.settings.removeAfter);
            ServiceCall call = new ServiceCall(this.server, "server.task.named.begin", xml.toText(), 0);
            try
            {
                // The reply's task value becomes taskId; if execute throws, taskId stays -1 and
                // later reports are skipped, while the finally still closes the call.
                this.taskId = call.execute(null, null).selectLong("task");
            }
            finally
            {
                call.close();
            }
        }
    }

    @Override
    public synchronized void onComplete()
    {
        if (this.taskId != -1)
        {
            XmlSource xml = new XmlSource();
            xml.writeLong("id", this.taskId);
            xml.writeLong("nb", this.count);
            if (this.settings.reportUnits)
            {
                // Sends only the bytes not yet sent by the throttled updates in onProgress.
                xml.writeElementText("units-of-work", new String[]{"nb", Long.toString(this.bytesDone - this.bytesReported)}, "bytes");
            }
            if (this.skipped > 0)
            {
                xml.writeElementText("units-of-work", new String[]{"nb", Long.toString(this.skipped)}, "skipped");
            }
            ServiceCall call = new ServiceCall(this.server, "server.task.named.end", xml.toText(), 0);
            try
            {
                call.execute(null, null);
            }
            finally
            {
                call.close();
            }
        }
    }

    @Override
    public synchronized void onProgress(long assetCount, long skippedCount, long byteCount)
    {
        // The local Task is updated on every call, whether or not a named task exists.
        if (assetCount > 0)
        {
            Task.addCompletedOperations(assetCount);
        }
        if (byteCount > 0)
        {
            this.bytesTotal += byteCount;
            Task.setCompletedUnits("bytes", this.bytesTotal);
        }
        if (skippedCount > 0)
        {
            this.skippedTotal += skippedCount;
            Task.setCompletedUnits("skipped", this.skippedTotal);
        }
        if (this.taskId != -1)
        {
            this.count += assetCount;
            this.skipped += skippedCount;
            if (assetCount > 0)
            {
                // Example with batchSize 100: calls adding 60 and then 50 assets leave count at
                // 60, then 110, which sends nb 110 and resets the counters; a remainder below the
                // batch size is sent by onComplete.
                if (this.count >= this.settings.batchSize)
                {
                    XmlSource xml = new XmlSource();
                    xml.writeLong("id", this.taskId);
                    xml.writeLong("nb", this.count);
                    // Skipped files counted so far go out with the batch; a call that adds only
                    // skipped files sends nothing here.
                    if (this.skipped > 0)
                    {
                        xml.writeElementText("units-of-work", new String[]{"nb", Long.toString(this.skipped)}, "skipped");
                    }
                    ServiceCall call = new ServiceCall(this.server, "server.task.named.complete", xml.toText(), 0);
                    try
                    {
                        call.execute(null, null);
                    }
                    finally
                    {
                        call.close();
                    }
                    this.count = 0;
                    this.skipped = 0;
                }
            }
            else if (this.settings.reportUnits)
            {
                // Byte reports are considered only on calls that add no assets, and only when
                // reportUnits is set.
                if (byteCount > 0)
                {
                    this.bytesDone += byteCount;
                    long time = Calendar.getInstance().getTimeInMillis();
                    // report byte progress at most once a second
                    if ((time - this.lastReportTime) > 1000)
                    {
                        XmlSource xml = new XmlSource();
                        xml.writeLong("id", this.taskId);
                        // Sends the delta since the last report: bytesDone 5000 with bytesReported
                        // 2000 sends 3000. lastReportTime starts at 0, so the first report goes
                        // out at once.
                        xml.writeElementText("units-of-work", new String[]{"nb", Long.toString(this.bytesDone - this.bytesReported)}, "bytes");
                        ServiceCall call = new ServiceCall(this.server, "server.task.named.complete", xml.toText(), 0);
                        try
                        {
                            call.execute(null, null);
                        }
                        finally
                        {
                            call.close();
                        }
                        this.lastReportTime = Calendar.getInstance().getTimeInMillis();
                        // Marks these bytes as sent so onComplete sends only the remainder.
                        this.bytesReported = this.bytesDone;
                    }
                }
            }
        }
    }

    @Override
    public boolean visit(FileTask task, String path, ArchiveInfo info, ArchiveOutput output) throws TransientFailure, XmlDoc.ExInvalidPathSyntax,
            XmlDocMaker.ExNoRootNode, ExSyntaxError,
            XPath.ExInvalid, IOException
    {
        // Picks one server call for the path: a consumer call, a namespace creation for an entry
        // with no depth and negative size, or an upload; isContentRequired says whether the
        // archive output is streamed with it.
        boolean isContentRequired = true;
        ServiceCall call = null;
        ConsumerService consumer = task.consumer;
        if (consumer == null)
        {
            // An entry with negative size and no depth is handled as a namespace rather than a
            // file; it is acted on only when task.skipped is set, otherwise false is returned and
            // nothing is sent.
            if (!task.hasDepth() && info.size < 0)
            {
                if (!task.skipped)
                {
                    return false;
                }
                ServerConnection connection = this.server;
                ImportSettings settings = this.settings;
                String name = path;
                // Backslash separators become slashes, so namespace proj with path a\b targets
                // proj/a/b; with no namespace set it is /a/b.
                if (File.separator.equals("\\"))
                {
                    name = name.replace("\\", "/");
                }
                String namespace = settings != null && settings.namespace != null ? settings.namespace + "/" + name : "/" + name;

                XmlSource xml = new XmlSource();
                xml.writeElementText("namespace", new String[]{"all", "true"}, namespace);
                // No call is made when the namespace already exists, which leads to the false
                // return below.
                call = (TextUtil.namespaceExists(connection, namespace)) ? null
                        : new ServiceCall(connection, "asset.namespace.create", xml.toText(), 0);
                isContentRequired = false;
            }
            else
            {
                call = TextUtil.createUploadCall(this.server, task, this.settings, path, info);
                if (task.hasMarker())
                {
                    // A task with a marker is uploaded without streaming content.
                    isContentRequired = false;
                }
            }
        }
        else
        {
            call = TextUtil.createConsumerCall(this.server, this.settings, consumer, path, info);
        }
        // false tells the caller that nothing was sent for this path.
        if (call == null)
        {
            return false;
        }

        try
        {
            if (isContentRequired)
            {
                // The whole archive output is attached as a ticket part, with info.version and
                // info.size as its file and size.
                ContentStreamTask part = new ContentStreamTask(this, info.version, null, null, info.size, null, output);
                if (call.ticketIds == null)
                {
                    call.ticketIds = new ArrayList();
                }
                call.ticketIds.add(part);
            }
            // The call is registered only while it executes, so pending holds just the calls in
            // flight; unregister runs even if execute throws.
            this.register(call);
            try
            {
                call.execute(null, null);
                if (task.outputDir != null)
                {
                    // After a successful call, the output's file and entries are copied when an
                    // output directory is set.
                    task.copyInto(output.getFile(), output.getEntries());
                }
            }
            finally
            {
                this.unregister(call);
            }
        }
        finally
        {
            // The call is closed in every case, including failures while attaching content.
            call.close();
        }
        return true;
    }
}
