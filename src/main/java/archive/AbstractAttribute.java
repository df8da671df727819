package archive;

/**
 * This is a basic definition for attributes of {@link XmlElement} objects to implement.
 *
 * @see XmlElement
 */
public abstract class AbstractAttribute
{
    /**
     * Obtain the parent element of this attribute.
     *
     * @return the parent element, possibly null
     */
    public abstract XmlElement getParent();

    /**
     * Obtain the qualified name of this attribute.
     *
     * @return get the full name (including prefix)
     */
    public abstract String getQualifiedName();

    /**
     * Get the local name (excluding prefix) of the attribute
     *
     * @return the non-prefix portion of the name
     */
    public abstract String getLocalName();

    /**
     * Get this entry's data
     *
     * @return get the character content of this attribute
     */
    public abstract String getText();

    /**
     * Set this entry's string-encoded data
     *
     * @param value the value to set for this attribute
     */
    public abstract void setValue(String value);
}
