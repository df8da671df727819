/*
 * Compares the compiler's depth of the active file with a fixed value, using an operator code, and
 * accepts when the comparison holds.
 */
package archive;

import arc.file.matching.FileSystemCompiler;

final public class SizeCompareConstruct extends FileTask
{
  private int value;

  // 1 = equals, 2 = greater, 3 = greater or equal, 4 = less, 5 = less or equal.
  private int operator;

  public SizeCompareConstruct(final String name,final int value,
    final int operator)
  {
    super(null);
    this.value = value;
    this.operator = operator;
  }

  @Override
  public final boolean process(final FileSystemCompiler compiler,
    final FileCursor activeNode)
  {
    // The number compared comes from compiler.depthOf, not from a byte length; for example,
    // operator 3 with value 2 accepts a depth of 2 or more.
    final int size = compiler.depthOf(activeNode.fileAt(0));
    // An operator outside 1 to 5 matches no case, so the task rejects every file.
    switch(this.operator)
    {
      case(1):
      if (size == this.value) return(true);
      break;

      case(2):
      if (size > this.value) return(true);
      break;

      case(3):
      if (size >= this.value) return(true);
      break;

      case(4):
      if (size < this.value) return(true);
      break;

      case(5):
      if (size <= this.value) return(true);
      break;
    }

    return(false);
  }

}  // end of class.
