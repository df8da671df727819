package archive;

import java.text.ParseException;

/**
 * Class describing generic nodes, inside an XML tree.
 */
public abstract class NodeDefinition {
  /**
   * The name of the element that this definition describes.
   * @value a valid element name
   */
  String name;

  /**
   * the parent node of this definition, or <CODE>null</CODE> if it
   * has none.
   */
  NodeDefinition parent;

  /**
   * The value type that the values for this node can have.
   */
  ValueType valueType;

  /**
   * The default value of this definition.
   * @values a valid value
   * @see ValueType
   */
  private String defaultValue;

  /**
   * If an element may be null.
   */
  private boolean nillable;

  /**
   * If this definition has a fixed value.
   */
  private boolean fixed;

  /**
   * The fixed value of this definition, if any.
   */
  private String fixedValue;

  /**
   * The minimum number of elements with this name in the node's parent
   * @values >= 0
   */
  int minOccurs;

  /**
   * The maximum number of elements with this name in the node's parent
   * @values >= minOccurs
   */
  int maxOccurs;

  /**
   * If this element can contain a mixed value (both text and children).
   */
  private boolean mixed;

  /**
   * If this node must exist when its minimum occurrence is above zero.
   */
  boolean required;

  /**
   * If true, all specified values must be checked. Else, all
   * attribute-values and elements must pass without any checking
   * except well-formedness and tag types
   * @values true, check for value correctness
   */
  boolean checkValues;

  /**
   * The index key used for querying by identity.
   */
  private IndexKey identity;

  /**
   * Create a new node definition with the specified parameters.
   * @param name The name
   * @param vt   The value type
   * @param defaultValue The default value
   * @param minOccurs The minimum occurrence
   * @param maxOccurs The maximum occurrence
   */
  public NodeDefinition(String name, ValueType vt, String defaultValue,
                        int minOccurs, int maxOccurs) {
    // New definitions start optional-free: required, mixed and value-checking are on, with no
    // parent and no fixed value.
    this.parent = null;
    this.name = name;
    this.valueType = vt;
    this.defaultValue = defaultValue;
    this.nillable = false;
    this.fixed = false;
    this.fixedValue = null;
    this.minOccurs = minOccurs;
    this.maxOccurs = maxOccurs;

    this.mixed = true;
    this.required = true;
    this.checkValues = true;
    this.identity = null;
  }

  /**
   * Test if this node definition is the same as another.
   * @param other The other definition
   * @return true if and only if this and <CODE>other</CODE>
   *         define the same nodes
   * @see #sameDefinitionAs
   */
  public boolean sameDefinitionAs(NodeDefinition other) {
    // Both sides must be the same concrete class; valueType must not be null on this side or this
    // throws.
    if(this.getClass().equals(other.getClass()) == false)
      return false;
    if(this.name.equals(other.name) == false)
      return false;
    if(this.valueType.isSameType(other.valueType) == false)
      return false;
    if(Util.isEqual(this.defaultValue, other.defaultValue) == false)
      return false;
    if(Util.isEqual(this.fixedValue, other.fixedValue) == false)
      return false;
    if(this.minOccurs != other.minOccurs)
      return false;
    if(this.maxOccurs != other.maxOccurs)
      return false;
    if(this.mixed != other.mixed)
      return false;
    if(this.required != other.required)
      return false;
    if(Util.isEqual(this.identity, other.identity) == false)
      return false;
    return true;
  }

  /**
   * Test if this node definition has the same name as another.
   * @param other The other definition
   * @return true if and only if this and <CODE>other</CODE>
   *         have the same name
   * @see #sameNameAs
   */
  public boolean sameNameAs(NodeDefinition other) {
    // Names are compared exactly, so case matters here.
    if(this.name.equals(other.name) == false)
      return false;
    return true;
  }

  /**
   * Get the full path of this definition.
   * @return the full, xpath-like, indexpath
   */
  public abstract String getPath();

  /**
   * Normalize a value of this value type.
   * This is an utility function, it is not meant to be called by anything
   * outside of this package.
   * @param value The value to parse
   * @return the parsed value, or exception
   * @exception ParseException Thrown if the value does not match the
   *            value type
   */
  public final String parseValue(String value) throws ParseException {
    // The value type must be set; the ParseException from normalize is passed on to the caller.
    return valueType.normalize(value);
  }

  /**
   * get this definition's name.
   * @return the name of this defintion
   */
  @Override
  public String toString() {
    return name;
  }

  /**
   * See if a specific value is assignable to an assignable type.
   * @param value Value to check
   * @return true if and only if the specified value can be assigned
   */
  public boolean isValidValue(final String value) {
    if(checkValues == false)
      return true;
    // valueType must not be null when checking is on; ElementDefinition handles the null case
    // before calling this.
    if(valueType.isValid(value) == false)
      return false;
    return true;
  }

  /**
   * Describe the current type.
   */
  public final String describeValue() {
    if(valueType == null)
      return "no value";
    return valueType.describe();
  }

  /**
   * Compare node definitions by their value path.
   * @param obj The other definition
   * @return true, if both definitions have the same value path.
   */
  @Override
  public boolean equals(Object obj) {
    // Equality uses only the path; a non-NodeDefinition argument throws ClassCastException, and
    // hashCode is derived from the path as well.
    return getPath().equals(((NodeDefinition) obj).getPath());
  }

  /**
   * Hash code consistent with {@link #equals}, based on the value path.
   * @return the hash code of this definition's path
   */
  @Override
  public int hashCode() {
    return getPath().hashCode();
  }
}
