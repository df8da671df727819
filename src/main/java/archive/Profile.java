package archive;

import arc.file.matching.FileSystemCompiler;
import arc.file.matching.parser.ExSyntaxError;
import arc.file.matching.parser.ProfileCompiler;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
* A named set of constructs and sub-profiles.
*
* An instance of this class may be obtained by calling {@link
* ProfileCompiler#compile}.
*/
public final class Profile
{
  static
  {
    new Profile("default","Consumes all files");
  }

  private String name;

  /**
  * May be <code>null</code>.
  */
  private String description;

  private List constructs;  // Collection<FileTask>

  /**
  * May be <code>null</code>.
  */
  private List subProfiles;  // Collection<Profile>

  private Profile(final String name,final String description)
  {
    super();
    this.name = name;
    this.description = description;

    this.constructs = new Vector(); // Collection<FileTask>
    this.subProfiles = null;
    final FileTask unaryConstruct = new AcceptAllMatcher(null);
    // Any non-null recursive flag lets findMatchingConstruct try this construct.
    unaryConstruct.recursive = true;
    this.constructs.add(unaryConstruct);
  }

  public Profile(final String name,final String description,
    final FileTask construct)
  {
    super();
    this.name = name;
    this.description = description;
    this.constructs = new Vector();
    this.constructs.add(construct);
    this.subProfiles = null;
  }

  public Profile(final String name,final String description,
    final List subProfiles,final List constructs)
  {
    super();
    this.name = name;
    this.description = description;
    // Kept by reference, not copied; null means there are no sub-profiles.
    this.subProfiles = subProfiles;

    // Put the more specific tasks up front.
    this.constructs = (constructs == null?new Vector():new Vector(constructs));
    // The directory matcher is appended after a copy of the given constructs, so those are tried
    // first and the caller's list is untouched.
    final FileTask unaryConstruct = new DirectoryMatcher(null);
    // False is still non-null, so findMatchingConstruct still tries this matcher.
    unaryConstruct.recursive = false;
    this.constructs.add(unaryConstruct);
  }

  /**
  * Checks that construct names and sub-profile names are not declared more
  * than once, and validates each sub-profile in turn.
  */
  private void validate()
  {
    try
    {
      // Pairwise check over all constructs; unnamed constructs never clash with anything.
      for(int c = 0; c < this.constructs.size(); c++)
      {
        final FileTask construct = (FileTask)this.constructs.get(c);
        final String name = construct.name;
        if (name != null)
        {
          boolean isDuplicate = false;
          for(int d = c+1; d < this.constructs.size(); d++)
          {
            final FileTask construct_ = (FileTask)this.constructs.get(d);
            final String name_ = construct_.name;
            if (name_ != null && name_.equals(name))
            {
              isDuplicate = true;
              break;
            }
          }

          if (isDuplicate) throw new Exception(
            "The construct \""+name+"\" has been declared more than once in profile: "+this.name);
        }
      }

      if (this.subProfiles != null)
      for(int sa = 0; sa < this.subProfiles.size(); sa++)
      {
        final Profile profile = (Profile)this.subProfiles.get(sa);
        final String profileName = profile.name;
        // Only later entries are searched, so a duplicate is reported at its first occurrence.
        if (isDuplicateProfileName(profileName,sa+1))
        {
          throw new Exception("The profile \""+profileName+
            "\" has been declared more than once in profile: "+this.name);
        }

       // Recurses, so duplicates inside a sub-profile are reported with that sub-profile's name.
       profile.validate();
      }
    }catch(final Throwable throwable)
    {
      // The checked Exception escapes unwrapped although validate declares nothing.
      throw rethrow(throwable);
    }
  }

  /**
  * Tests to see if profile name <i>pName</i> is declared at or after index
  * <i>sindex</i> in the {@link #subProfiles} sequence.
  */
  private boolean isDuplicateProfileName(final String pName,final int sindex)
  {
    if (this.subProfiles == null) return(false);

    for(int sa = sindex; sa < this.subProfiles.size(); sa++)
    {
      final Profile profile = (Profile)this.subProfiles.get(sa);
      if (profile.name.equals(pName)) return(true);
    }

    return(false);
  }

  /**
  * Makes a shallow copy of this instance.
  */
  final public Profile copy()
  {
    // The constructor copies the constructs and appends another directory matcher, so the copy
    // holds one more construct than this profile; the sub-profiles are shared.
    return(new Profile(this.name,this.description,this.subProfiles == null?
      null:Collections.unmodifiableList(this.subProfiles),
      Collections.unmodifiableList(this.constructs)));
  }

  /**
  * Given a node, look at each of the constructs in {@link #constructs} and
  * return the first {@link FileTask} that <i>matches</i> it.
  */
  final public FileTask findMatchingConstruct(final FileSystemCompiler compiler,
    final FileCursor activeNode) throws IOException
  {
    for(int a = 0; a < this.constructs.size(); a++)
    {
      final FileTask argument = (FileTask)this.constructs.get(a);
      // Only a null flag skips a construct; a false flag still counts.
      final boolean isRecursive = argument.recursive == null?false:true;

      // The first match wins, so list order sets priority.
      if (isRecursive && argument.process(compiler,activeNode))
      {
        return(argument);
      }
    }
    return(null);
  }

  /**
  * @return Returns <i>this</i> if <i>stringName</i> matches {@link #name}.
  * Otherwise, look in {@link #subProfiles} and see if a profile matches
  * <i>stringName</i>.
  */
  final public Profile findProfile(final String stringName)
  {
    // stringName must not be null; only direct sub-profiles are searched, not deeper ones.
    if (stringName.equals(this.name)) return(this);
    if (this.subProfiles == null) return(null);

    for(int sa = 0; sa < this.subProfiles.size(); sa++)
    {
      final Profile scopeArgument = (Profile)this.subProfiles.get(sa);
      if (scopeArgument.name.equals(stringName)) return(scopeArgument);
    }
    return(null);
  }

  /**
  * Returns the construct of this profile with the given name, or
  * <code>null</code>.
  */
  final public FileTask findConstruct(final String name)
  {
    if (this.constructs == null) return(null);

    for(int a = 0; a < this.constructs.size(); a++)
    {
      final FileTask argument = (FileTask)this.constructs.get(a);
      if (argument.name != null)
      {
        if (argument.name.equals(name)) return(argument);
      }
    }

    return(null);
  }

  /**
  * Reads, compiles and validates a profile script.
  */
  public static Profile load(final File profileScript)
    throws ExSyntaxError,IOException
  {
    final FileReader fileReader = new FileReader(profileScript);
    try
    {
      final Profile profile = ProfileCompiler.compile(fileReader);
      // Validation runs before the profile is returned, so duplicate names surface from load.
      profile.validate();
      return(profile);
    }
    finally
    {
      fileReader.close();
    }
  }

  /**
  * Rethrows a checked exception without declaring it.
  */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(
    final Throwable throwable) throws T
  {
    throw (T)throwable;
  }

}  // end of class.
