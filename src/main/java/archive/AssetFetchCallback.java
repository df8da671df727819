/*
 * Bridges generated server output to a content writer and records whether the write succeeded in
 * the shared FetchResult.
 */
package archive;

import arc.xml.XmlDoc;

import java.io.IOException;

final class AssetFetchCallback extends GeneratedOutput {
	private FetchResult result;
	private ContentWriter callback;
	private Entry request;
	private AssetFetcher owner;

	AssetFetchCallback(AssetFetcher owner, FetchResult result, ContentWriter callback, Entry request) {
		this.owner = owner;
		this.result = result;
		this.callback = callback;
		this.request = request;
	}

	@Override
	protected final void writeGenerated(XmlElement response, MetaInputStream source) throws XmlDoc.ExInvalidPathSyntax, IOException {
		// The writer gets the stream, the owner's configured file and the response's "asset"
		// element; its boolean return becomes the fetch outcome.
		this.result.success = this.callback.write(source, this.owner.options.file, response.selectElement("asset", false));
	}
}
