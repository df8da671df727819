/*
 * Runs one import or counting pass over a server connection. It picks a file consumer: a counter,
 * or an import task that also acts as the compiler's progress listener. That consumer is
 * optionally wrapped with logging, and the compiler is driven through it inside a Task scope.
 * Before compiling it may create a parent collection asset and store its id in the shared
 * settings, destroying that asset afterwards if nothing was processed. The returned count comes
 * from the counter or from the compiler.
 */
package archive;

import arc.file.matching.ConstructMetadata;
import arc.file.matching.FileSystemCompiler;
import arc.utils.Task;
import arc.xml.XmlDoc;
import arc.xml.XmlDocMaker;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

public final class AssetCompileTask implements LifecycleListener, PerfTask {
	private FileSystemCompiler compiler;
	private ImportSettings assetSpec;
	private FileCursor progressListener;
	public boolean collectResult;
	public boolean logging;
	public PrintStream logStream;
	public long skippedCount;
	public long fileCount;

	public AssetCompileTask(FileSystemCompiler compiler, ImportSettings settings) {
		this(compiler, settings, null);
	}

	private AssetCompileTask(FileSystemCompiler importer, ImportSettings settings, FileCursor dialog) {
		this.compiler = importer;
		this.assetSpec = settings;
		this.progressListener = null;
		this.collectResult = false;
		this.logging = false;
		this.logStream = null;
		this.skippedCount = 0L;
		this.fileCount = 0L;
	}

	/**
	 * Returns the counting consumer's total when collectResult is set, and otherwise the
	 * compiler's processed count after any cleanup of a collection created here.
	 */
	private Long compile(ServerConnection connection) throws ConstructMetadata.ConstructMetadataException, FileSystemCompiler.ExTerminated, XmlDoc.ExInvalidPathSyntax, XmlDocMaker.ExNoRootNode, ExSyntaxError, XPath.ExInvalid, IOException, InterruptedException {
		FileVisitor consumer;
		CountingConsumer counter = null;
		ImportProgressListener listener = null;

		if(this.collectResult) {
			consumer = counter = new CountingConsumer();
		} else {
			// In import mode one AssetImportTask object is both consumer and progress listener; in
			// counting mode the listener stays null, so setListener below clears any earlier one.
			listener = (ImportProgressListener) (consumer = new AssetImportTask(connection, this.assetSpec));
		}

		if(this.logging) {
			// Logging wraps whichever consumer was chosen, so log output is produced in both
			// modes.
			consumer = new LoggingConsumer(this.logStream, consumer);
		}

		// Logger and template loader are installed through static setters tied to this connection
		// before any compiling starts.
		FileSystemCompiler.setLogger(new ServerLogger(connection));
		TransformerCache.setLoader(new XsltTemplateLoader(connection));
		this.compiler.setListener(listener);
		boolean isCreate = false;
		// A collection is created only when no parent id is set (size is -1) and createParent is
		// on; e.g. null namespace and blank name give the namespace "/".
		if(this.assetSpec.size == -1L && this.assetSpec.createParent) {
			XmlSource e = new XmlSource();
			String collection = this.assetSpec.namespace == null?"/":this.assetSpec.namespace;
			String ns = Util.isBlank(this.assetSpec.name)?collection:this.assetSpec.name;
			e.writeBoolean("collection", true);
			e.add("namespace", new String[]{"create", "false"}, ns);
			// A non-blank description is sent as the "name" element.
			if(!Util.isBlank(this.assetSpec.description)) {
				e.add("name", null, this.assetSpec.description);
			}

			ServiceCall createCall = new ServiceCall(connection, "asset.create", e.toText(), 0);

			// The call is closed even if execute throws, and isCreate turns true only after the id
			// has been read.
			try {
				XmlElement result = createCall.execute(null, null);
				// The new id replaces -1 in the shared settings, so running again with the same
				// settings does not create a second collection.
				this.assetSpec.size = result.selectLong("id");
				isCreate = true;
			} finally {
				createCall.close();
			}
		}

		this.startProcess(this.compiler, this.assetSpec, this.progressListener, consumer, this.assetSpec.abortOnError, this.assetSpec.ignoreErrors);
		// Shutdown runs only if compiling returns normally; an exception skips it and the cleanup
		// below.
		this.compiler.shutdown();

		// The counter is non-null only in collectResult mode.
		if(counter != null) {
			return counter.count;
		} else {
			long processedCount = this.compiler.getProcessedCount();
			// Remove the namespace created above when nothing was imported into it.
			if(processedCount == 0L && isCreate) {
				XmlSource e1 = new XmlSource();
				e1.add("id", this.assetSpec.size);
				ServiceCall destroyCall = new ServiceCall(connection, "asset.destroy", e1.toText(), 0);

				try {
					destroyCall.execute(null, null);
				} finally {
					destroyCall.close();
				}
			}

			// The count is read again after the possible destroy, and that value is returned.
			processedCount = this.compiler.getProcessedCount();
			return Long.valueOf(processedCount);
		}
	}

	@Override
	public final void onStart() {
		// Each callback adds one to its public counter; nothing in this class resets them between
		// runs.
		++this.fileCount;
	}

	@Override
	public final void onFinish() {
		++this.skippedCount;
	}

	@Override
	public final Object invoke(ServerConnection con) throws ConstructMetadata.ConstructMetadataException, FileSystemCompiler.ExTerminated, XmlDoc.ExInvalidPathSyntax, XmlDocMaker.ExNoRootNode, ExSyntaxError, XPath.ExInvalid, IOException, InterruptedException {
		return this.compile(con);
	}

	private void startProcess(FileSystemCompiler importer, ImportSettings settings, FileCursor source, FileVisitor consumer, boolean recursive, boolean allowExceptions) throws ConstructMetadata.ConstructMetadataException, InterruptedException, XmlDocMaker.ExNoRootNode, IOException, FileSystemCompiler.ExTerminated, ExSyntaxError, XmlDoc.ExInvalidPathSyntax, XPath.ExInvalid {
		ArrayList arr = new ArrayList();
		// The task is started with two scoped keys, "bytes" at -1 and "skipped" at 0.
		arr.add(new ScopedKey("bytes", -1L));
		arr.add(new ScopedKey("skipped", 0L));
		Task.start(null, -1L, arr);

		// Task.end sits in finally, so the task opened above is closed even when compiling throws.
		try {
			if (source == null) {
				// Without a source cursor the compiler works from its root.
				importer.compileRoot(consumer, recursive, allowExceptions);
			} else {
				importer.compileSource(source, consumer, recursive, allowExceptions);
			}
		} finally {
			Task.end();
		}
	}
}
