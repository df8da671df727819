package archive;

import arc.dtype.XmlDocType;
import arc.xml.XmlDocDefinition;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * Class describing XML elements.
 */
public final class ElementDefinition extends NodeDefinition {
  /**
   * List of the attribute definitions of this element.
   * @values of class SplitPart
   */
  private List attributes;

  /**
   * List of all subelements of this node.
   * @values of class ElementDefinition
   */
  private List children;

  /**
   * if false, sub-elements of this element are not validated
   */
  private boolean contentEnabled;

  /**
   * Marker set by <CODE>propagateMark()</CODE>; while set, children
   * with duplicate names may be added.
   */
  private boolean marked;

  /**
   * Create a new element definition.
   * @param name The name of the element
   * @param vt   The value type
   * @param defaultValue  The default value
   * @param minOccurs  The minimum occurrence
   * @param maxOccurs  The maximum occurrence
   */
  public ElementDefinition(String name, ValueType vt, String defaultValue,
                           int minOccurs, int maxOccurs) {
    // The superclass stores the values before these range checks run, so a rejected definition is
    // still fully built when the exception leaves.
    super(name, vt, defaultValue, minOccurs, maxOccurs);
    if(minOccurs < 0)
      throw new IllegalArgumentException(
          "Min occurs must be in the range [0,Integer.MAX_VALUE]");
    // With minOccurs already known to be non-negative, this also keeps maxOccurs non-negative;
    // equal bounds mean an exact count.
    if(maxOccurs < minOccurs)
      throw new IllegalArgumentException(
          "Max occurs must be in the range [min occurs,Integer.MAX_VALUE]");
    // Both lists start empty, never null, so the null checks on them further down never take their
    // null branch for instances built here.
    attributes = new ArrayList(2);
    children = new ArrayList(2);
    contentEnabled = true;

    marked = false;
  }

  /**
   * Test if this node definition has the same name and attribute
   * definitions as another.
   * @param other The other definition
   * @return true if and only if this and <CODE>other</CODE>
   *        have the same name and attribute definitions
   * @see #sameNameAs
   */
  @Override
  public final boolean sameNameAs(NodeDefinition other) {
    // Two element definitions share a name only if the names are equal case-sensitively and their
    // attribute definitions match pairwise in the same order.
    if(super.sameNameAs(other) == false)
      return false;

    if((other instanceof ElementDefinition) == false)
      return false;
    ElementDefinition that = (ElementDefinition) other;

    // Attribute order counts: the same attributes added in a different order make the names
    // differ.
    if(this.attributes.size() != that.attributes.size())
      return false;
    for(int i = 0; i < this.attributes.size(); i++)
      if((((SplitPart) this.attributes.get(i)).sameDefinitionAs
           ((SplitPart) that.attributes.get(i))) == false)
        return false;

    return true;
  }

  /**
   * Test if this node definition is the same as another.
   * @param other The other definition
   * @return true if and only if this and <CODE>other</CODE>
   *         define the same nodes
   * @see #sameDefinitionAs
   */
  @Override
  public final boolean sameDefinitionAs(NodeDefinition other) {
    if(super.sameDefinitionAs(other) == false)
      return false;

    if((other instanceof ElementDefinition) == false)
      return false;
    ElementDefinition that = (ElementDefinition) other;

    // Children are compared recursively by position, so two trees that differ only in child order
    // are not the same definition.
    if(this.contentEnabled != that.contentEnabled)
      return false;

    if(this.attributes.size() != that.attributes.size())
      return false;
    if(this.children.size() != that.children.size())
      return false;
    for(int i = 0; i < this.attributes.size(); i++)
      if((((SplitPart) this.attributes.get(i)).sameDefinitionAs
           ((SplitPart) that.attributes.get(i))) == false)
        return false;
    for(int i = 0; i < this.children.size(); i++)
      if((((ElementDefinition) this.children.get(i)).sameDefinitionAs
           ((ElementDefinition) that.children.get(i))) == false)
        return false;
    return true;
  }

  /**
   * Set a marker for all sub-elements and sub-sub elements to the
   * specified value.
   * @param s    The helper set to prevent infinite loops
   * @param mark The value for the mark
   */
  private void propagateMark(Set s, boolean mark) {
    // An already matching mark stops the walk early, which, together with the visited set, ends
    // cycles such as an element listed as its own child.
    if(marked == mark)
      return;
    marked = mark;
    if(children != null)
      for(int i = 0; i < children.size(); i++) {
        ElementDefinition child = (ElementDefinition) children.get(i);
        // The set holds children already visited in this walk, so a child shared by several
        // parents is marked once.
        if(s.contains(child))
          continue;

        s.add(child);
        child.propagateMark(s, mark);
      }
  }

  /**
   * Get this element's xpath.
   * @return the complete xpath of the element
   * @see #findByPath
   */
  @Override
  public final String getPath() {
    // The path is built from the root down, for example "root/item/name"; each call walks the
    // whole parent chain.
    if(super.parent != null)
      return super.parent.getPath() + "/" + name;
    else
      return name;
  }

  /**
   * Find a sub-element by an xpath-like search key.
   * Only the names of elements are matched; an attribute query in the
   * form [@name=value] is parsed but does not restrict the match.
   * @return the first element matching the expresion path
   * @param path The search key
   * @see #getPath
   */
  public final ElementDefinition findByPath(String path) {
    // Split the path in its parts
    int limit_pathp = path.indexOf('/');
    String subpath;
    String pathinherit;
    // Without a slash the whole string is one step; otherwise the remainder after the first slash
    // is resolved from the matched child.
    if(limit_pathp == -1) {
      subpath = path;
      pathinherit = null;
    }
    else {
      subpath = path.substring(0, limit_pathp);
      pathinherit = path.substring(limit_pathp + 1);
    }

    // Resolve the [query]
    int limit_attrquery = subpath.indexOf("[");
    String query_name = null;
    String query_value = null;
    if(limit_attrquery != -1) {
      // This assumes the step ends with "]"; the last character is dropped whatever it is.
      String sAttrQuery = subpath.substring
        (limit_attrquery + 1, subpath.length() - 1);
      subpath = subpath.substring(0, limit_attrquery);

      // Check attribute query
      int limit_attrquery_attrname = sAttrQuery.indexOf('=');
      if(limit_attrquery_attrname != -1) {
        String qname = sAttrQuery.substring(0, limit_attrquery_attrname);
        String qvalue = sAttrQuery.substring(limit_attrquery_attrname + 1);
        if(qname.startsWith("@") == true) {
          query_name = qname.substring(1);
          // The quote characters around the value are stripped without being checked, so
          // "[@id='a']" gives the value a.
          query_value = qvalue.substring(1, qvalue.length() - 1);
        }
      }
    }

    // Find the first matching child, if available
    ElementDefinition found = null;
    // "." stays on this element and ".." moves to the parent, which is null at the root and then
    // ends the search with null.
    if(subpath.equals("."))
      found = this;
    else if(subpath.equals(".."))
      found = (ElementDefinition) this.parent;
    else if(this.children != null) {
      for(Iterator it = this.children.iterator();
          it.hasNext() == true && found == null; ) {
        ElementDefinition elementname = (ElementDefinition) it.next();
        // Names match ignoring case, unlike sameNameAs, which compares them exactly.
        if(elementname.name.equalsIgnoreCase(subpath) == false)
          continue;

        // The first child with a matching name is taken and the loop stops there, so a failed
        // attribute check does not go on to a later child.
        found = elementname;
        if(query_name != null) {
          // Check attribute query
          SplitPart attrname = elementname.findAttribute(query_name);
          if(attrname == null)
            continue;
        }
      }
    }

    // The rest of the path is resolved recursively from the element found; a miss at any step
    // yields null.
    if(found != null && pathinherit != null)
      found = found.findByPath(pathinherit);
    return found;
  }

  /**
   * Find an attribute by name.
   * @param name The name of the attribute
   * @return the first attribute with name <CODE>name</CODE>, or
   *         <CODE>null</CODE> if the attribute does not exist
   */
  public final SplitPart findAttribute(String name) {
    if(attributes != null) {
      for(Iterator it = attributes.iterator(); it.hasNext(); ) {
        SplitPart attr = (SplitPart) it.next();
        // The lookup ignores case, so "Id" and "id" are the same attribute and cannot both be
        // added.
        if(attr.name.equalsIgnoreCase(name))
          return attr;
      }
    }
    return null;
  }

  /**
   * Add an attribute to the definition.
   * @param definition The definition of the attribute
   * @return the definition
   * @exception IllegalArgumentException Thrown if an attribute
   *        with this name already exists
   */
  public final SplitPart addAttribute(SplitPart definition) {
    if(findAttribute(definition.name) != null) {
      throw new IllegalArgumentException
        ("The element "
         + getPath()
         + " already has a definition for attribute "
         + definition.name);
    }
    // The parent is set only once the name check passes, so a rejected attribute keeps its old
    // parent.
    definition.parent = this;
    attributes.add(definition);

    return definition;
  }

  /**
   * Add an element to the definition.
   * @param definition The definition of the element
   * @return the definition
   * @exception IllegalArgumentException Thrown if an element
   *        with this name already exists
   */
  public final ElementDefinition addChild(ElementDefinition definition) {
    // Check that the name of the subnode does not already exist
    if(this.marked == false && this.children != null) {
      // Duplicates are checked with sameNameAs, so two children with the same name but different
      // attribute definitions may both be added.
      for(int i = 0; i < this.children.size(); i++)
        if(definition.sameNameAs((ElementDefinition) this.children.get(i))
           == true) {
          throw new IllegalArgumentException
            ("The element " + this.getPath()
             + " already has a definition for element (named) '" +
             definition.name + "'");
        }
    }

    // Change the parent of the definition
    definition.parent = this;

    // If the path marker has changed, propagate it again
    if(this.marked != definition.marked)
      definition.propagateMark(new HashSet(), this.marked);

    // While this element is marked, the duplicate check is skipped and the child is always
    // appended.
    children.add(definition);
    return definition;
  }

  /**
   * Check if a value can be assigned.
   * @param value The value to look at
   * @return true if and only if the value can be assigned to
   *        this element
   */
  @Override
  public final boolean isValidValue(final String value) {
    // With checking off every value passes, including one for an element that has no value type.
    if(checkValues == false)
      return true;
    // An element without a value type accepts only a missing or empty value.
    if(valueType == null)
      return (value == null || value.length() == 0L);

    return super.isValidValue(value);
  }

  /**
   * Report an error in validation.
   * @param basepath The xpath location of the error
   * @param messages The target collector of errors
   * @param error    The error to report
   * @exception XmlDocDefinition.ExInvalidXpath
   *     Thrown if <CODE>messages</CODE> is null
   */
  private static void reportError(String basepath,
                                  List messages,
                                  String error)
    throws XmlDocDefinition.ExInvalidXpath {
    // Without a list the first error throws and ends validation; with a list, every error is
    // collected and validation goes on.
    if(messages == null)
      throw new XmlDocDefinition.ExInvalidXpath(basepath, error);
    else
      messages.add(XmlDocDefinition.ExInvalidXpath.message(basepath, error));
  }

  /**
   * Validate a node and its descendants.
   * @param basepath Xpath location
   * @param node The node to validate...
   * @param attmatch If this is true, the attributes of the node are
   *        checked as well
   * @param recover Flag for recovering from errors
   * @param filter Flag for replacing the values in the node
   *        <CODE>node</CODE> by their parsed form.
   * @param messages The list of messages in which errors during
   *        validation are stored
   * @exception XmlDocDefinition.ExInvalidXpath
   *          Thrown if <CODE>messages</CODE> is null and the
   *          <CODE>node</CODE> is invalid
   * @exception ParseException
   *          Thrown if the value could not be parsed.
   * @see #parseValue
   */
  public final void validate(String basepath,
                             XmlElement node,
                             boolean attmatch,
                             boolean recover,
                             boolean filter,
                             List messages)
    throws XmlDocDefinition.ExInvalidXpath, ParseException {
    // Try to match attribute names
    LinkedList unmatchednames = null;
    // The node's attributes are copied so that takeMatching can remove matched ones and leave the
    // unknown ones behind.
    if(attmatch == true) {
      unmatchednames = new LinkedList();
      if(node.attributes != null)
        unmatchednames.addAll(node.attributes);
    }

    if(attmatch == true)
      for(Iterator a = this.attributes.iterator(); a.hasNext(); ) {
        SplitPart attrDef = (SplitPart) a.next();
        Collection matching_attrs =
          takeMatching(attrDef.name, null, unmatchednames);

        // No attribute matches
        if(matching_attrs == null) {
          // A missing attribute is an error only if it is both required and has a minimum above
          // zero.
          if(attrDef.minOccurs > 0
             && attrDef.required == true)
            reportError(basepath, messages, "missing attribute '"
                        + attrDef.name + "'");
        }
        else {
          // In recovery mode too few occurrences are accepted, but too many are still reported.
          if(recover == false
             && matching_attrs.size() < attrDef.minOccurs)
            reportError
              (basepath, messages, "not enough attributes '"
               + attrDef.name + "': expected at least "
               + attrDef.minOccurs);
          if(matching_attrs.size() > attrDef.maxOccurs)
            reportError
              (basepath, messages, "too many attributes '"
               + attrDef.name + "': expected at most "
               + attrDef.maxOccurs);

          for(Iterator it = matching_attrs.iterator(); it.hasNext(); ) {
            Attribute attr = (Attribute) it.next();
            if(attrDef.isValidValue(attr.formatValue(null)) == false)
              reportError(basepath, messages,
                          "invalid value '"
                          + attr.formatValue(null) + "' "
                          + "for attribute '" + attrDef.name + "': expected "
                          + attrDef.describeValue()
                          + ": found '"
                          + attr.formatValue(null) + "'");
            // The value is replaced by its normalized form even if it was just reported as
            // invalid; a ParseException from that stops the whole validation.
            if(filter == true)
              attr.value = attrDef.parseValue(attr.formatValue(null));
          }
        }
      }
    // Leftovers after all definitions have been matched are unknown, except "xmlns:" namespace
    // declarations.
    if(unmatchednames != null && unmatchednames.size() > 0) {
      // Ignore namespace declarations
      for(Iterator it = unmatchednames.iterator(); it.hasNext(); ) {
        Attribute a = (Attribute) it.next();
        if(a.qualifiedName.startsWith("xmlns:"))
          continue;

        // Every other attribute left over is unknown
        reportError(basepath, messages, "unexpected attribute '"
                    + a.qualifiedName + "'");
      }
    }

    // If elements below this one are disabled, return now
    if(this.contentEnabled == false)
      return;
    // If no elements are allowed, we have nothing more to do
    if(children.isEmpty() == true
        && valueType != null
        && valueType.isSameType(XmlDocType.INSTANCE)) {
      // A childless element whose value type is the document type needs no content check;
      // a null valueType goes on to the checks below.
      return;
    }

    // Try to match sub-elements
    LinkedList unmatchedsubs = new LinkedList();
    if(node.children != null)
      unmatchedsubs.addAll(node.children);

    for(Iterator a = children.iterator(); a.hasNext(); ) {
      ElementDefinition elDef = (ElementDefinition) a.next();
      // A child definition that is this element itself never reports as missing, which keeps
      // self-nesting optional.
      boolean checkRequired = recover == false;
      if(elDef == this)
        checkRequired = false;

      // Sub-elements are claimed by the definitions in definition order, so once a node is taken,
      // later definitions with the same name cannot take it.
      Collection matching_elements =
        takeMatching(elDef.name, elDef.attributes, unmatchedsubs);

      // No element matches
      if(matching_elements == null) {
        if(checkRequired == true
           && elDef.minOccurs > 0
           && elDef.required == true)
          reportError(basepath, messages, "missing element '"
                      + elDef.name + "'");
      }
      // Check the matching sub-elements of this node
      else {
        if(recover == false
           && matching_elements.size() < elDef.minOccurs)
          reportError
            (basepath, messages, "not enough elements '"
             + elDef.name + "': expected at least "
             + elDef.minOccurs);
        if(matching_elements.size() > elDef.maxOccurs)
          reportError
            (basepath, messages, "too many elements '"
             + elDef.name + "': expected at most "
             + elDef.maxOccurs);

        for(Iterator it = matching_elements.iterator(); it.hasNext(); ) {
          XmlElement subnode = (XmlElement) it.next();
          // For searchable types, an empty required element is reported; an empty optional one is
          // reported unless its type id is 13 or 16.
          if(subnode.getValueAs(null) == null) {
            if(recover == false
               && elDef.valueType != null
               && elDef.valueType.isSearchable() == true) {
              if(elDef.minOccurs > 0) {
                reportError(basepath + "/" + subnode.toPathString(), messages,
                            "missing value : expected "
                            + elDef.describeValue());
              }
              else if(elDef.valueType == null
                      || elDef.valueType.getTypeId() == 13
                      || elDef.valueType.getTypeId() == 16)
                ;
              else
                reportError(basepath + "/" + subnode.toPathString(), messages,
                            "has been supplied,"
                            + " but without a value: expected "
                            + elDef.describeValue());
            }
          }
          else if(elDef.isValidValue(subnode.getValueAs(null)) == false) {
            String xpathsub = basepath + "/" +  subnode.toPathString();
            reportError(xpathsub, messages,
                        "invalid value '" + subnode.getValueAs(null)
                        + "': expected " + elDef.describeValue()
                        + ": found '" + subnode.getValueAs(null) + "'");
          }
          // Children are validated with attribute checks always on, whatever attmatch was at the
          // top level.
          if(filter == true)
            subnode.value = elDef.parseValue(subnode.getValueAs(null));

          // Make recursive validation in XML's subtree
          elDef.validate(basepath + "/" + subnode.describe(), subnode,
                         true, recover, filter, messages);
        }
      }
    }

    // Look if there are any sub-elements that we don't know
    if(unmatchedsubs.size() > 0) {
      // Only the first unknown sub-element is reported, even if there are several.
      XmlElement subnode_ref = (XmlElement) unmatchedsubs.getFirst();
      reportError(basepath, messages,
                  "unexpected sub-element '" +
                  subnode_ref.qualifiedName +
                  "'");
    }
  }

  /**
   * Find all elements in a collection that match a specified name.
   * Those returned elements are removed from the original list.
   * @param elName  The target name for the element
   * @param attrDefs  The list of attributes to match
   * @param collection The collection to search
   * @return all matching elements in the list.
   */
  private static Collection takeMatching(String elName,
                                         Collection attrDefs,
                                         Collection collection) {
    // A null collection means nothing to match, and null is returned instead of an empty
    // collection.
    if(collection == null)
      return null;

    Vector matching = null;
    for(Iterator b = collection.iterator(); b.hasNext(); ) {
      AbstractAttribute element = (AbstractAttribute) b.next();

      // Match the element name
      if(element.getLocalName().equalsIgnoreCase(elName) == false)
        continue;

      // Check if the subnode is an element, and its attributes are correct
      boolean matches = true;
      // Only constant-valued attribute definitions take part, so they decide which definition a
      // node of a shared name belongs to.
      if(attrDefs != null && element instanceof XmlElement) {
        XmlElement elementinstance = (XmlElement) element;
        for(Iterator a = attrDefs.iterator(); a.hasNext(); ) {
          SplitPart attrDef = (SplitPart) a.next();
          // Non-fixed values do weakly match
          if(!attrDef.valueType.isConstant())
            continue;

          Attribute attr = elementinstance.getAttribute(attrDef.name);
          // Non-existent attributes cannot match
          if(attr == null) {
            matches = false;
            continue;
          }

          // The match fails if the attribute value is invalid
          if(attrDef.isValidValue(attr.formatValue(null)) == false)
            matches = false;
        }
      }
      if(matches == false)
        continue;

      // Matched items are removed from the caller's collection as a side effect; the caller
      // depends on this to find leftovers.
      b.remove();
      if(matching == null)
        matching = new Vector();
      matching.add(element);
    }
    // Null, not an empty Vector, means no match; callers check for null.
    return matching;
  }
}
