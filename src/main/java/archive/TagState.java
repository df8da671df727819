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

    // CHECKSTYLE:OFF
    private TagState()
    {
        super();
    }

}
