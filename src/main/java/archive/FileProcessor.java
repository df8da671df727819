/*
 * A task body that casts its input to a ThrowingAction and runs it, so any input of another type
 * fails with a ClassCastException and a null input with a NullPointerException.
 */
package archive;

import arc.exception.TransientFailure;
import arc.file.matching.FileSystemCompiler;
import arc.xml.XmlDoc;
import arc.xml.XmlDocMaker;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.io.IOException;

public final class FileProcessor implements TaskBody
{
  //  ------------------------- PUBLIC INSTANCE --------------------------------

  @Override
  public final void execute(Object in) throws TransientFailure, XmlDoc.ExInvalidPathSyntax, XmlDocMaker.ExNoRootNode, ExSyntaxError, XPath.ExInvalid, IOException
  {
    ThrowingAction action;

    (action = (ThrowingAction)in).run();
  }

  //  ------------------------- PUBLIC CONSTRUCTORS --------------------------------

  public FileProcessor(FileSystemCompiler compiler)
  {
  }
}
