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
	public List children3 = null;
	
	/**
	 * children3 is not set here; it must be assigned before process is called.
	 */
	public ProfileSwitchConstruct(String name, List selectionList, String name2)
	{
		super(null);
		
		this.name2 = name2;
	}
	
    private String name2;
	
	/**
	 * True only when every child accepts the cursor's first file, each through a new
	 * SingleFileCursor; stops at the first refusal. An empty child list gives true.
	 */
	public boolean process(FileSystemCompiler compiler, FileCursor cursor) throws IOException
	{
		File file = cursor.fileAt(0);
		for (int i = 0; i < this.children3.size(); i++)
		{
			FileTask op = (FileTask) this.children3.get(i);
			if (!op.process(compiler, new SingleFileCursor(file))) return false;
		}
		return true;
	}
	
	@Override
	public boolean compile(FileSystemCompiler compiler, FileCursor cursor, FileVisitor visitor, boolean clean, boolean patternMatch)
            throws ConstructMetadataException, FileSystemCompiler.ExTerminated, XmlDoc.ExInvalidPathSyntax,
            XmlDocMaker.ExNoRootNode, ExSyntaxError, XPath.ExInvalid, IOException, InterruptedException
	{
		// The profile is entered before the loop starts, so compileLoop runs under name2.
		compiler.enterProfile(name2);
		
		try { 
			return compiler.compileLoop(cursor, visitor, clean, patternMatch, true);
		}
		catch (Throwable e) {
			throw e;
		}
	}
}
