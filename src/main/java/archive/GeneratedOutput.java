/*
 * Base for sinks whose output is produced by writeGenerated from an XML element rather than
 * copied; writeTo fails with an AssertionError, and capacity and size are both one.
 */
package archive;

import arc.xml.XmlDoc;

import java.io.IOException;

public abstract class GeneratedOutput
  implements OutputSink
{
  @Override
  public final int getCapacity()
  {
    return 1;
  }

  @Override
  public final int getSize()
  {
    return 1;
  }

  @Override
  public final void close()
  {
  }

  @Override
  public final void writeTo(MetaInputStream source, String path)
  {
    throw new AssertionError("Cannot copy to generated output");
  }

  protected abstract void writeGenerated(XmlElement element, MetaInputStream source)
    throws XmlDoc.ExInvalidPathSyntax, IOException;
}
