package archive;

final class TagState
{

    public String text = null;
    public boolean quoted = false;
    public boolean escaped = false;
    public String label = null;
    public String prefix = null;
    public String suffix = null;
    /**
     * -1 marks no position set.
     */
    public int position = -1;

    // One step of an XmlElement.selectElement path: the tag name, its [predicate] parts and
    // whether the name carries a namespace prefix. prefix/suffix hold a predicate's name and value.
    public String name = null;
    public String childName = null;
    public boolean hasPredicate = false;
    public boolean qualified = false;
    /**
     * -1 marks no index predicate.
     */
    public int index = -1;

    // CHECKSTYLE:OFF
    private TagState()
    {
        super();
    }

    TagState(byte mode)
    {
        this();
    }

}
