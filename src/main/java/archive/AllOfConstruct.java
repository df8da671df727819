/*
 * Combines child file tasks with AND logic: process runs each task in list order against the same
 * cursor and stops at the first one that rejects it.
 */
package archive;

import arc.file.matching.FileSystemCompiler;

import java.io.IOException;
import java.util.List;

final public class AllOfConstruct extends FileTask
{

  private List constructs;

  public AllOfConstruct(final String name,final List unionArguments)
  {
    super(null);
    this.constructs = unionArguments;
  }

  @Override
  public final boolean process(final FileSystemCompiler compiler,
    final FileCursor activeNode) throws IOException
  {
    for(int e = 0; e < this.constructs.size(); e++)
    {
      final FileTask argument = (FileTask)this.constructs.get(e);
      // An empty list yields true, since the loop never runs; later tasks are skipped after the
      // first rejection.
      if (!argument.process(compiler,activeNode)) return(false);
    }
    return(true);
  }

}  // end of class.
