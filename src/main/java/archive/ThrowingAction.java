/*
 * A single-method callback whose run may throw the listed transient-failure, XML and path
 * exceptions as well as IOException, so deferred archive runs can pass them to the caller.
 */
package archive;

import arc.exception.TransientFailure;
import arc.xml.XmlDoc;
import arc.xml.XmlDocMaker;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.io.IOException;

public interface ThrowingAction
{
  public void run() throws TransientFailure,XmlDoc.ExInvalidPathSyntax,
    XmlDocMaker.ExNoRootNode,ExSyntaxError,XPath.ExInvalid,IOException;

}  // end of interface.
