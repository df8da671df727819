/*
 * A named, ordered list of construct steps together with optional nested profiles. match returns
 * the first step that is set and whose evaluation accepts the selection, so list order decides
 * priority. load compiles a profile from a file and then validates it, rejecting duplicate
 * construct names and duplicate nested profile names, recursively down the nesting. Lookups by
 * name search this profile and its direct nested profiles.
 */
package archive;

import arc.dtype.HierarchicalId;
import arc.dtype.XmlDocType;
import arc.export.matching.ObjectRefCompiler;
import arc.export.matching.parser.ProfileCompiler;
import arc.function.ExSyntaxError;
import arc.function.FunctionErrorException;
import arc.function.MissingElementContextException;
import arc.function.NamedFunction;
import arc.xml.XmlDoc;
import arc.xml.xpath.XPath;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public final class ExportProfile
{
  //  -------------------------- STATICS -------------------------

  static {
    // Runs once when the class loads and builds a profile whose only construct is an enabled
    // always-true rule.
    new ExportProfile("default",
                      "Consumes all assets"
    );
  }

  //  ------------------------ SIMPLE INSTANCE DATA --------------------------

  private String name, description;
  private List profiles, constructs;

  //  -------------------------- PRIVATE CONSTRUCTORS -------------------------

  private ExportProfile(String name, String description)
  {
    this.name = name;
    this.description = description;
    this.constructs = new Vector();
    this.profiles = null;

    AlwaysTrueRule rule = new AlwaysTrueRule(null);

    rule.enabled = true;

    constructs.add(rule);
  }

  //  -------------------------- PUBLIC CONSTRUCTORS -------------------------

  public ExportProfile(String name, String description, Step step)
  {
    this.name = name;
    this.description = description;

    constructs = new Vector();
    constructs.add(step);
    profiles = null;
  }


  public ExportProfile(String name, String description, List profiles, List items)
  {
    this.name = name;
    this.description = description;

    this.profiles = profiles;

    // The items are copied into a new Vector, so later changes to the caller's list do not alter
    // the constructs; a null list gives an empty one.
    this.constructs = (items == null) ? new Vector() : new Vector(items);
  }

  //  -------------------------- METHODS -------------------------

  private void validate()
  {
    try {
      String name;
      Step step;

      // Each named construct is compared only with the ones after it, and unnamed constructs are
      // skipped; for example, the names [a, b, a] fail at the first "a".
      for (int i = 0; i < constructs.size(); i++) {
        step = (Step)constructs.get(i);

        if ((name = step.name) != null) {
          boolean multiple = false;

          for (int i2 = i + 1; i2 < constructs.size(); i2++)
            if ((step = (Step)constructs.get(i2)).name != null && step.name.equals(name)) {
              multiple = true;
              break;
            }

          if (multiple) {
            throw new Exception("The construct \"" + name + "\" has been declared more than once in profile: " + this.name);
          }
        }
      }

      if (profiles != null) {
        ExportProfile profile;

        for (int i = 0; i < profiles.size(); i++) {
          profile = (ExportProfile)profiles.get(i);

          // The offset i + 1 makes each nested name be checked only against later entries, and
          // each nested profile is then validated in turn.
          if (hasNestedProfile(name = profile.name, i + 1))
            throw new Exception("The profile \"" + name + "\" has been declared more than once in profile: " + this.name);


          profile.validate();
        }
      }
    }
    catch (Throwable undeclared) {
      // Surfaces the checked exceptions thrown above without declaring them.
      throw rethrow(undeclared);
    }
  }


  private boolean hasNestedProfile(String name, int offset)
  {
    if (profiles == null)
      return false;

    ExportProfile profile;

    for (int i = offset; i < profiles.size(); i++) {
      profile = (ExportProfile)profiles.get(i);

      if (profile.name.equals(name))
        return true;
    }

    return false;
  }

  //  -------------------------- PUBLIC METHODS -------------------------

  public final ExportProfile copy()
  {
    // The copy receives read-only views: its constructs are copied again by the constructor, but
    // its nested profile list stays a live view of this profile's list.
    return new ExportProfile(name,
                             description,
                             (profiles == null) ? null : Collections.unmodifiableList(profiles),
                             Collections.unmodifiableList(constructs)
    );
  }


  public final Step match(ObjectRefCompiler compiler, AssetSelection element)
    throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError, FunctionErrorException, MissingElementContextException, NamedFunction.InvalidNumberOfArguments, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid, ParseException, ParserConfigurationException, SAXException
  {
    Step step;

    for (int i = 0; i < constructs.size(); i++) {
      step = (Step)constructs.get(i);

      // Steps that are not set are skipped without being evaluated.
      if (step.isSet() && step.evaluate(compiler, element))
        return step;
    }

    return null;
  }


  public final ExportProfile findProfile(String name)
  {
    // Only this profile and its direct nested profiles are searched, not profiles nested more
    // deeply.
    if (name.equals(this.name))
      return this;

    if (profiles == null)
      return null;

    ExportProfile profile;

    for (int i = 0; i < profiles.size(); i++) {
      profile = (ExportProfile)profiles.get(i);

      if (profile.name.equals(name))
        return profile;
    }
    return null;
  }


  public final Step findConstruct(String name)
  {
    if (constructs == null)
      return null;

    for (int i = 0; i < constructs.size(); i++) {
      Step step = (Step)constructs.get(i);

      if (step.name != null && step.name.equals(name))
        return step;
    }

    return null;
  }


  public static ExportProfile load(File file) throws arc.export.matching.parser.ExSyntaxError, IOException
  {
    FileReader reader = new FileReader(file);
    try {
      // Validation runs before the profile is returned, and the reader is closed even if compiling
      // or validating throws.
      ExportProfile result = ProfileCompiler.compile(reader);
      result.validate();

      return result;
    }
    finally {
      reader.close();
    }
  }


  // THROWS A CHECKED EXCEPTION WITHOUT DECLARING IT
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    throw (T)thrown;
  }
}
