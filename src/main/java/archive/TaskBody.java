package archive;

import arc.exception.TransientFailure;
import arc.xml.XmlDoc$ExInvalidPathSyntax;
import arc.xml.XmlDocMaker$ExNoRootNode;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath$ExInvalid;

import java.io.IOException;

/**
 * Work run by a pool worker, one task object per call.
 */
public interface TaskBody
{
	/** Processes the given task. */
	void execute(Object task) throws TransientFailure, XmlDoc$ExInvalidPathSyntax, XmlDocMaker$ExNoRootNode, ExSyntaxError, XPath$ExInvalid, IOException;
}
