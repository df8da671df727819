/*
 * Declares one callback that processes a task object and may throw transient-failure, XML, XPath
 * or I/O exceptions.
 */
package archive;

import arc.exception.TransientFailure;
import arc.xml.XmlDoc;
import arc.xml.XmlDocMaker;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.io.IOException;

public interface TaskBody
{
	/** Processes the given task. */
	void execute(Object task) throws TransientFailure, XmlDoc.ExInvalidPathSyntax, XmlDocMaker.ExNoRootNode, ExSyntaxError, XPath.ExInvalid, IOException;
}
