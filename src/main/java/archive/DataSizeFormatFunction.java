/*
 * Formats a byte count as readable text through DataSizes, using decimal units (base 10, the
 * default) or binary units (base 2) chosen by an optional second argument. Every failure, checked
 * or not, leaves evaluate through rethrow even though evaluate declares no exceptions.
 */
package archive;

import arc.function.NamedFunction;

import java.util.List;

public final class DataSizeFormatFunction extends NamedFunction {
    public final static FunctionDescriptor FACTORY = new DataSizeFormatFactory();

    public DataSizeFormatFunction(List arguments) throws NamedFunction.InvalidNumberOfArguments {
        super(FACTORY, arguments);
        checkArgumentCount(1, 2);
    }

    @Override
    public Object evaluate() {
        try {
            Object sizeObject = evaluateArgument(0);
            if (sizeObject == null) return null;
            Number sizeNumber;
            if (sizeObject instanceof Number) {
                sizeNumber = (Number) sizeObject;
            } else {
                // A non-numeric size is parsed from its text, so "1536.7" becomes 1536 after
                // longValue below; unparsable text throws NumberFormatException.
                sizeNumber = Double.parseDouble(sizeObject.toString());
            }
            int base = 10;
            if (getArgumentCount() > 1) {
                Object baseObject = evaluateArgument(1);
                if (baseObject instanceof Number) {
                    // A fractional base is truncated, so 2.9 selects base 2; a base that is not a
                    // Number, such as null or the string "2", is rejected.
                    base = ((Number) baseObject).intValue();
                } else throw new Exception("data.size.format: expected numeric for base, found: " + baseObject);
            }
            switch (base) {
                case 10:
                    return DataSizes.formatBytes(sizeNumber.longValue());
                case 2:
                    return DataSizes.formatBinaryBytes(sizeNumber.longValue());
                default:
                    throw new Exception("data.size.format: expected 2 or 10 for base, found " + base);
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original throwable propagates unchanged; the
        // return type only lets callers write throw rethrow(e).
        throw (T) thrown;
    }
}
