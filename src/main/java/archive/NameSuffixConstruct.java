package archive;

import arc.file.matching.FileSystemCompiler;

import java.io.File;
import java.util.List;
import java.util.Vector;

/**
* Tests to see what the name of the active file ends with.
*/
final public class NameSuffixConstruct extends FileTask
{
  private boolean caseSensitive = false;

  private List suffixes;

  /**
   * The name parameter is not passed on; super receives null.
   */
  public NameSuffixConstruct(final String name,final String suffix,
    final boolean enforceSuffixLiteral,final boolean caseSensitive)
  {
    super(null);

    this.caseSensitive = caseSensitive;
    this.suffixes = new Vector(1);

    // Unless literal, the suffix is an extension and gets a leading dot.
    this.suffixes.add((!enforceSuffixLiteral?".":"")+suffix);
  }

  @Override
  public final boolean process(final FileSystemCompiler compiler,
    final FileCursor activeNode)
  {
    File activeFile = activeNode.fileAt(0);
    String filename = activeFile.getName();
    String suffixTest;
    // The list holds exactly the one suffix added in the constructor.
    for(int s = 0; s < this.suffixes.size(); s++)
    {
      suffixTest = ((String)this.suffixes.get(s));
      // Example: suffix "TXT", not literal, becomes ".TXT" and, when case-insensitive, matches
      // "notes.txt"; folding uses the default locale.
      if (!this.caseSensitive)
      {
        filename = filename.toLowerCase();
        suffixTest = suffixTest.toLowerCase();
      }

      if (filename.endsWith(suffixTest)) return(true);
    }

    return(false);
  }

}  // end of class.
