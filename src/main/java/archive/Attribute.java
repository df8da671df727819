package archive;

/**
 * This is a very basic representation of an XML attribute, composed of a qualified name, local name, value and parent element.
 * <p>
 * The value may be rendered as text through a supplied template.
 *
 * @see XmlElement
 */
public final class Attribute extends AbstractAttribute
{

    XmlElement parent = null;

    String qualifiedName;

    public String localName;

    Object value;

    public Attribute(String qCode, Object value)
    {
        super();
        String fqName;
        int qNameColonPos;
        // Without a prefix the local and qualified names are the same; "xs:id" yields local name
        // "id".
        if ((qNameColonPos = (fqName = qCode).indexOf(':')) == -1) {
            this.localName = fqName;
            this.qualifiedName = fqName;
        } else {
            this.localName = fqName.substring(qNameColonPos + 1);
            this.qualifiedName = fqName;
        }
        this.value = value;
    }

    /**
     * <strong>Compares only the qualified name and the value</strong>.
     */
    @Override
    public final boolean equals(Object obj)
    {
        Attribute other;

        // Casts without a type check, so comparing with a non-Attribute throws ClassCastException
        // and null throws NullPointerException.
        other = (Attribute)obj;
        if (!this.qualifiedName.equals((other).qualifiedName)) {
            return false;
        }
        // Values are compared as text, so a String "1" and an Integer 1 are equal.
        if (!Util.isEqual(formatValue(null), (other).formatValue(null))) {
            return false;
        }
        return true;
    }

    @Override
    public final XmlElement getParent()
    {
        return parent;
    }

    @Override
    public final String getQualifiedName()
    {
        return qualifiedName;
    }

    @Override
    public final String getLocalName()
    {
        return localName;
    }

    @Override
    public final String getText()
    {
        return formatValue(null);
    }

    /**
     * Renders the value as text, falling back to its plain string form.
     */
    public final String formatValue(SplitPart template) {
        if (value == null)
            return null;
        if (template == null)
            return value.toString();
        // Falls back to the plain string form when the template's formatter throws.
        try {
            SplitPart tfmr;
            return ((tfmr = template).valueType.format2(value));
        } catch (Throwable e) {
            return value.toString();
        }
    }

    @Override
    public final void setValue(String value)
    {
        // Replaces any non-string value; later text comes from this string.
        this.value = value;
    }

    @Override
    public final String toString()
    {
        StringBuilder buf = new StringBuilder();
        return buf.append(this.qualifiedName).append("=\"").append(this.formatValue(null)).append("\"").toString();
    }
}
