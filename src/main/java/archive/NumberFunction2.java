/*
 * Implements number() by turning one argument into a double value, with NaN as the fallback for
 * every case it cannot convert. simplify marks the argument for atomization before base
 * simplification. evaluateItem converts per call using the XPath context. toNumber applies the
 * same rules without a context and backs mapItem for item-by-item conversion.
 */
package archive;

/**
 * Implement the fn:number() function
 */
public class NumberFunction2 extends ArgumentsExpression implements Simplifiable {
    @Override
    public final FileNode simplify(StaticContext staticContext) {
        prepareArguments();
        // This runs after prepareArguments and before simplifyBase, so the base simplification
        // sees an atomizing argument.
        this.arguments[0].setAtomized(true);
        return simplifyBase(staticContext);
    }

    @Override
    public final Item evaluateItem(XPathContext xPathContext) {
        Item arg0 = this.arguments[0].evaluateItem(xPathContext);
        if (arg0 == null) {
            return DoubleValue.NAN;
        }
        // Nodes and elements are atomized through their VALUE property, and the resulting value is
        // returned as is, without parsing; an empty result maps to NaN.
        if ((arg0 instanceof Node3) || (arg0 instanceof Element)) {
            Result atomizedValue = ((ValueItem) arg0).resolveProperty((PropertyKey) ValueProperty.VALUE, true, xPathContext);
            if (atomizedValue instanceof EmptyResult) {
                return DoubleValue.NAN;
            }
            return (ValueItem) atomizedValue;
        } else if (!(arg0 instanceof StringValue) || (arg0 instanceof UntypedValue)) {
            return DoubleValue.NAN;
        } else {
            CharSequence stringValue = arg0.getStringValue();
            try {
                return new DoubleValue(NumberParser.parse(stringValue));
            } catch (NumberFormatException e) {
                return DoubleValue.NAN;
            }
        }
    }

    public static DoubleValue toNumber(ValueItem valueItem) {
        try {
            if (valueItem == null) {
                return DoubleValue.NAN;
            }
            if ((valueItem instanceof Node3) || (valueItem instanceof Element)) {
                // A null XPath context is passed, because this static path has none.
                Result sequence = valueItem.resolveProperty((PropertyKey) ValueProperty.VALUE, true, (XPathContext) null);
                if (sequence instanceof EmptyResult) {
                    return DoubleValue.NAN;
                }
                return (DoubleValue) sequence;
            } else if (!(valueItem instanceof StringValue) || (valueItem instanceof UntypedValue)) {
                return DoubleValue.NAN;
            } else {
                CharSequence stringValue = valueItem.getStringValue();
                return new DoubleValue(NumberParser.parse(stringValue));
            }
        } catch (NumberFormatException e) {
            return DoubleValue.NAN;
        }
    }

    @Override
    public final Item mapItem(Item item) {
        // The cast assumes each mapped item is a ValueItem.
        return toNumber((ValueItem) item);
    }
}
