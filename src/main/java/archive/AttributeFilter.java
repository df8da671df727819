package archive;

 // An filterer for nodes - converts non-attributes into null.
final class AttributeFilter implements Evaluator
{
    AttributeFilter(XAttributesFunction parent)
    {
        ;
    }

    public Object evaluate(Object item)
    {
        // Each item must be an AbstractAttribute; any other type throws ClassCastException here.
        AbstractAttribute node = (AbstractAttribute)item;
        // Replaces rather than drops, so list positions are kept.
        return (node instanceof Attribute) ? (Attribute)node : null;
    }
}
