/*
 * Accepts a directory when it has a child with the configured name, and for type 1 or 2 that child
 * must also be a regular file or a directory.
 */
package archive;

import arc.file.matching.FileSystemCompiler;

import java.io.File;

final public class ChildTypeConstruct extends DirectoryTask
{
  private int type;  // < 1=file | 2=dir | 3=any >

  private String childName;

  public ChildTypeConstruct(final String name,final int type,
    final String childName)
  {
    super(null);
    this.type = type;
    this.childName = childName;
  }

  @Override
  public final boolean process(final FileSystemCompiler compiler,
    final FileCursor activeNode)
  {
    final File activeFile = activeNode.fileAt(0);
    // A non-directory active file is rejected before any child is looked up.
    if (activeFile.isDirectory())
    {
      final File child = new File(activeFile,this.childName);
      if (!FileUtils.exists(child)) return(false);

      // For type 1, a child that exists but is a directory falls out of the chain to false; for
      // example, type 1 with a child folder named lib is rejected.
      if (this.type == 1)
      {
        if (child.isFile()) return(true);
      }else
      if (this.type == 2)
      {
        if (child.isDirectory()) return(true);
      }else
      // Any other type accepts the existing child.
      return(true);
    }
    return(false);
  }

}  // end of class.
