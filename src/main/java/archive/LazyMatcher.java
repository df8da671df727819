/*
 * Stands in for a named construct: it fetches that construct from the compiler on first use, then
 * sends every later process or compile call to the same object.
 */
package archive;

import arc.file.matching.ConstructMetadata.ConstructMetadataException;
import arc.file.matching.FileSystemCompiler;
import arc.xml.XmlDoc;
import arc.xml.XmlDocMaker;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.io.IOException;

/** Delegates to another construct that is looked up by name from the compiler on first use. */
public final class LazyMatcher extends FileTask
{
	private FileTask delegate;
	private String constructName;
	
	public LazyMatcher(String name, String constructID)
	{
		super(null);
		
		this.constructName = constructID;
		this.delegate = null;
	}

	private synchronized FileTask resolve(FileSystemCompiler load) 
	{
		// Synchronized so that concurrent first calls fetch only once; the delegate comes from
		// whichever compiler is passed first and is kept even if a later call passes another one.
		if (delegate == null) {
			delegate = load.getConstruct(constructName);
		}
		return delegate;
	}

	public boolean process(FileSystemCompiler load, FileCursor stream0) 
		throws IOException
	{
		return resolve(load).process(load, stream0);
	}

	public boolean compile(FileSystemCompiler load, FileCursor filePointer,
			FileVisitor next, boolean callProcess, boolean isOptional)
			throws ConstructMetadataException, FileSystemCompiler.ExTerminated,
			XmlDoc.ExInvalidPathSyntax, XmlDocMaker.ExNoRootNode, ExSyntaxError, XPath.ExInvalid, IOException, InterruptedException
	{
		return resolve(load).compile(load, filePointer, next, callProcess, isOptional);
	}
	
	
	
}
