/*
 * Runs a list of rules as one construct: process applies each rule to the cursor's first file, and
 * compile switches the compiler to the stored profile before compiling the loop.
 */
package archive;

import arc.file.matching.ConstructMetadata.ConstructMetadataException;
import arc.file.matching.FileSystemCompiler;
import arc.xml.XmlDoc;
import arc.xml.XmlDocMaker;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.io.File;
import java.io.IOException;
import java.util.List;

public final class ProfileSwitchConstruct extends FileTask
{
	public List rules = null;
	
	/**
	 * rules is not set here; it must be assigned before process is called.
	 */
	public ProfileSwitchConstruct(String name, List selectionList, String profile)
	{
		super(null);
		
		this.profile = profile;
	}
	
    private String profile;
	
	public boolean process(FileSystemCompiler compiler, FileCursor cursor) throws IOException
	{
		File file = cursor.fileAt(0);
		// Each rule gets its own SingleFileCursor over the same file; the first false stops the
		// loop and is returned, and an empty list returns true.
		for (int i = 0; i < this.rules.size(); i++)
		{
			FileTask op = (FileTask) this.rules.get(i);
			if (!op.process(compiler, new SingleFileCursor(file))) return false;
		}
		return true;
	}
	
	@Override
	public boolean compile(FileSystemCompiler compiler, FileCursor cursor, FileVisitor visitor, boolean clean, boolean patternMatch)
            throws ConstructMetadataException, FileSystemCompiler.ExTerminated, XmlDoc.ExInvalidPathSyntax,
            XmlDocMaker.ExNoRootNode, ExSyntaxError, XPath.ExInvalid, IOException, InterruptedException
	{
		// The profile is entered before the loop starts, so compileLoop runs under profile.
		compiler.enterProfile(profile);
		
		try { 
			// The final true is passed to compileLoop on every call; the catch passes any failure
			// on unchanged.
			return compiler.compileLoop(cursor, visitor, clean, patternMatch, true);
		}
		catch (Throwable e) {
			throw e;
		}
	}
}
