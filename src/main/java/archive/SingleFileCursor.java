/*
 * A cursor over exactly one file: next hands the file out once and then leaves the cursor empty,
 * and visit tracking does nothing.
 */
package archive;

import java.io.File;

final public class SingleFileCursor implements FileCursor, Cloneable
{
  private File file;


  public SingleFileCursor(final File file)
  {
    super();
    this.file = file;
  }

  @Override
  final public boolean hasRemaining() { return this.file == null?false:true; }

  @Override
  final public File next()
  {
    if (this.file == null) return(null);
    else
    {
      final File tmpFile = this.file;
      // Clearing the field also makes fileAt(0) return null and hasRemaining return false after
      // the first next.
      this.file = null;
      return(tmpFile);
    }
  }

  @Override
  final public File fileAt(final int index)
  {
    if (index == 0) return(this.file);
    else return(null);
  }

  @Override
  final public void markVisited(final File file) { ; }

  @Override
  final public boolean isVisited(final File file) { return(false); }

  @Override
  final public Object clone() throws CloneNotSupportedException
  {
    // Object.clone copies the field, so a clone taken before next still yields the file.
    return(super.clone());
  }

}  // end of class.
